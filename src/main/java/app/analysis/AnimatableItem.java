/*
 * Declares an interface that adds nothing to Android's Animatable start, stop and isRunning
 * contract.
 */
package app.analysis;

import android.graphics.drawable.Animatable;

public abstract interface AnimatableItem extends Animatable{

}
