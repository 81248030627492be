/*
 * A distinct class that inherits all behaviour from PasswordActivity unchanged.
 */
package com.ralralor.appclones.classes;

public class PasswordActivity4 extends PasswordActivity {
}
