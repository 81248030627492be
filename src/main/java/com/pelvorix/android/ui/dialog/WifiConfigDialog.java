/*
 * Shows details of one Wi-Fi access point and, when it is in range and not connected, lets the
 * user enter a password and connect. onCreate fills rows for status, security, signal, link speed
 * and IP address, then adds Connect and Cancel, or Cancel alone. The security type starts from the
 * access point and can change through onItemSelected. It decides whether the password fields show
 * and whether Connect is enabled. On Connect, buildConfiguration turns the type and password into
 * a WifiConfiguration, which is passed to the controller.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import app.analysis.PathCodec;

public class WifiConfigDialog extends BaseDialog
		implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * The source of the SSID, state, signal, security and link info shown in the dialog.
	 */
	private PathCodec.SsidEncoder accessPoint;

	private Button confirmButton = null;
	private View contentView;

	/**
	 * Looked up lazily in updateFieldsVisibility, so it stays null while the security type is 0.
	 */
	private TextView passwordView;

	/**
	 * In this class, 0 is open and 2 is WPA-PSK; any other value makes buildConfiguration return
	 * null.
	 */
	private int securityType;
	private PathCodec controller;

	private ThemeManager theme = ThemeManager.getInstance();

	public WifiConfigDialog(Context context, PathCodec controller, PathCodec.SsidEncoder accessPoint) {
		super(context);
		this.controller = controller;
		this.accessPoint = accessPoint;
		this.securityType = accessPoint.getSecurityType();
	}

	/**
	 * Returns null for security types other than 0 and 2, which the Connect handler reports as
	 * unsupported.
	 */
	private WifiConfiguration buildConfiguration() {
		WifiConfiguration config = new WifiConfiguration();

		// The configuration takes the encoded SSID, while the title shows the decoded one.
		config.SSID = PathCodec.SsidEncoder.encode(accessPoint.getSsid());

		switch (securityType) {
			case 0:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;

			case 2:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				// An empty password leaves preSharedKey unset.
				if (passwordView.length() != 0) {
					String password = passwordView.getText().toString();
					// 64 hex digits are taken as a raw key, anything else as a quoted passphrase
					if (password.matches("[0-9A-Fa-f]{64}")) {
						config.preSharedKey = password;
					} else {
						// For example, abcdefgh is stored as "abcdefgh" with the quotes, while 64
						// hex digits go in bare.
						config.preSharedKey = '"' + password + '"';
					}
				}
				break;

			default:
				return null;
		}

		return config;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		contentView = WrappedLayoutInflater.wrap(mContext).inflate(R.layout.wifi_dialog, null);
		setContentView(contentView);

		Context context = getContext();
		final Resources res = context.getResources();

		setTitle(PathCodec.decodeSsid(accessPoint.getSsid()));

		ViewGroup group = (ViewGroup) contentView.findViewById(R.id.info);

		NetworkInfo.DetailedState state = accessPoint.getState();
		if (state != null) {
			addInfoRow(group, R.string.wifi_status, PathCodec.StatusLabels.getLabel(getContext(), state));
		}

		// The security and signal string arrays are indexed directly by the access point's values.
		// A level of -1 means no signal row.
		addInfoRow(group, R.string.wifi_security_level, res.getStringArray(R.array.wifi_security)[accessPoint.getSecurityType()]);

		int level = accessPoint.getSignalLevel();
		if (level != -1) {
			addInfoRow(group, R.string.wifi_signal_strength,
					res.getStringArray(R.array.wifi_signal)[level]);
		}

		WifiInfo info = accessPoint.getWifiInfo();
		if (info != null) {
			addInfoRow(group, R.string.wifi_speed, info.getLinkSpeed() + WifiInfo.LINK_SPEED_UNITS);

			int address = info.getIpAddress();
			// An address of 0 is skipped, so no IP row shows without one.
			if (address != 0) {
				addInfoRow(group, R.string.wifi_ip_address,
						Formatter.formatIpAddress(address));
			}
		}

		// Connect is offered only for a network that is in range and not already connected.
		// updateFieldsVisibility runs first, so passwordView exists before updateConfirmButton
		// reads it.
		if (state != NetworkInfo.DetailedState.CONNECTED && level != -1) {
			updateFieldsVisibility();
			confirmButton = setConfirmButton(context.getString(R.string.action_connect),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							WifiConfiguration config = buildConfiguration();
							if (config == null) {
								// Both branches dismiss before the toast or the connect call.
								dismiss();
								Toaster.showResource(mContext, R.string.wifi_ap_not_support, Toast.LENGTH_LONG);
							} else {
								dismiss();
								controller.connect(config);
							}
						}
					});
		}

		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dismiss();
			}
		};
		// With no Connect button, Cancel becomes the single button.
		if (confirmButton == null) {
			setSingleButton(context.getString(R.string.confirm_cancel), buttonListener);
		} else {
			setCancelButton(context.getString(R.string.confirm_cancel), buttonListener);
		}
		super.onCreate(savedInstanceState);
		// The initial enable state of Connect is set after super.onCreate has run.
		if (confirmButton != null) {
			updateConfirmButton();
		}
	}

	private void addInfoRow(ViewGroup parent, int label, String text) {
		View row = WrappedLayoutInflater.wrap(mContext).inflate(R.layout.wifi_dialog_row, parent, false);
		((TextView) row.findViewById(R.id.name)).setText(label);
		((TextView) row.findViewById(R.id.value)).setText(text);
		parent.addView(row);
	}

	private void updateConfirmButton() {
		// Only WPA-PSK needs a password of at least 8 characters. For example, 7 typed characters
		// keep Connect disabled, while an open network can connect at once.
		if (securityType == 2 && passwordView.length() < 8) {
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View view) {
		// The show-password checkbox switches between visible and masked text, keeping
		// TYPE_CLASS_TEXT in both cases.
		passwordView.setInputType(InputType.TYPE_CLASS_TEXT | ((((CheckBox) view).isChecked())
				? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_TEXT_VARIATION_PASSWORD));
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateConfirmButton();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// The selected position is taken as the security type, so positions must match the 0 and 2
		// numbering used here.
		securityType = position;
		updateFieldsVisibility();
		updateConfirmButton();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	private void updateFieldsVisibility() {
		if (securityType == 0) {
			contentView.findViewById(R.id.fields).setVisibility(View.GONE);
		} else {
			contentView.findViewById(R.id.fields).setVisibility(View.VISIBLE);
			// Listeners are attached only once, the first time the fields are shown.
			if (passwordView == null) {
				passwordView = (TextView) contentView.findViewById(R.id.password);
				passwordView.addTextChangedListener(this);
				((CheckBox) contentView.findViewById(R.id.show_password)).setOnClickListener(this);
			}
		}
	}
}
