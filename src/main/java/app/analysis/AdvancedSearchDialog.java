/*
 * Shows a search-conditions dialog with a size picker and a date picker, and turns the chosen
 * limits into a pattern string for a search. Each picker is a ConditionItem whose selection writes
 * the shared sizeRange or dateRange. The confirm button reads both ranges and builds
 * "searchPath=...&&minSize=...&&recursion=true" from the resolved working path and every positive
 * bound. It puts that string in a fresh Intent and passes it to the listener. The constructor
 * builds everything eagerly, so callers only set a listener and call show().
 */
package app.analysis;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.file.android.filemanaget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AdvancedSearchDialog {
	Context context;
	private TableLayout conditionView;
	/**
	 * Incoming intent: it supplies CURRENT_WORKING_PATH when the dialog is built and SEARCH_TABID
	 * when the user confirms, so it must carry extras by then.
	 */
	private Intent intent;
	private BaseDialog dialog;
	private TextView sizeView = null;
	private TextView dateView = null;
	private String workingPath;

	public interface OnSearchListener {
		public void onSearch(Intent intent);
	}

	private OnSearchListener listener;

	public AdvancedSearchDialog(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		buildDialog();
	}

	private void buildDialog() {
		conditionView = (TableLayout) WrappedLayoutInflater.wrap(context).inflate(R.layout.search_advance_condition, null);

		dialog = new BaseDialog.Builder(context).setTitle(R.string.action_search).setView(conditionView)
				.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Sizes are in bytes and dates in epoch milliseconds, already converted by
						// the condition items.
						Bundle bundle = new Bundle();
						StringBuilder builder = new StringBuilder();

						builder.append("searchPath").append("=").append(workingPath).toString();

						// Only positive bounds are written, so both the unset value -1 and 0 are
						// dropped. For example, the second size preset (0 to 100 KB) emits only
						// "maxSize=102400", and the third gives
						// "searchPath=/x&&minSize=102400&&maxSize=1048576&&recursion=true".
						if (sizeRange.min > 0) {
							builder.append("&&").append("minSize").append("=").append(sizeRange.min);
						}

						if (sizeRange.max > 0) {
							builder.append("&&").append("maxSize").append("=").append(sizeRange.max);
						}

						if (dateRange.min > 0) {
							builder.append("&&").append("minDate").append("=").append(dateRange.min);
						}

						if (dateRange.max > 0) {
							builder.append("&&").append("maxDate").append("=").append(dateRange.max);
						}

						builder.append("&&").append("recursion").append("=").append("true").toString();

						bundle.putString("SEARCH_PATTERN", builder.toString());

						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.putExtras(intent);
						// Copies the tab id from the caller's intent so the listener can route the
						// result back to the tab that asked.
						intent.putExtra("SEARCH_TABID", getIntent().getExtras().getInt("SEARCH_TABID"));

						finish(intent);
					}
				}).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel dismisses the dialog without notifying the listener.
						finish(null);
					}

				}).create();
		// Runs after create() but before any button can be pressed, so workingPath is set whenever
		// the confirm handler reads it.
		resolveWorkingPath();
		bindViews();
	}

	/**
	 * Local paths are replaced by their canonical form (".." and links resolved) only when that
	 * form is non-empty and differs. Any exception, including one from a missing extra, keeps the
	 * raw value.
	 */
	private void resolveWorkingPath() {
		workingPath = getIntent().getStringExtra("CURRENT_WORKING_PATH");

		try {
			if (PathUtils.isLocalPath(workingPath)) {
				File f = new File(workingPath);
				String actualPath = f.getCanonicalPath();
				if (actualPath != null && actualPath.length() > 0 && !workingPath.equals(actualPath)) {
					workingPath = actualPath;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Both labels start at entry 0, which leaves their range unset. The condition items are not
	 * kept in fields because the click listeners they register keep them reachable.
	 */
	private void bindViews() {
		sizeView = (TextView) conditionView.findViewById(R.id.search_size);
		dateView = (TextView) conditionView.findViewById(R.id.search_date);

		String defaultText = context.getResources().getStringArray(R.array.search_condition_size)[0];
		sizeView.setText(defaultText);

		defaultText = context.getResources().getStringArray(R.array.search_condition_date)[0];
		dateView.setText(defaultText);

		new SizeConditionItem(sizeView, R.array.search_condition_size, R.string.search_size_scope_selection_title);

		new DateConditionItem(dateView, R.array.search_condition_date, R.string.search_date_scope_selection_title);
	}

	/**
	 * Keeps a mutable copy of a string-array resource because custom ranges are inserted into it.
	 * By convention the last entry always opens the custom range input, and selectedIndex
	 * remembers the last non-custom choice so a cancelled input can restore it.
	 */
	abstract class ConditionItem {
		protected int itemCount = 0;
		protected TextView displayView;
		protected int selectedIndex = 0;
		protected int unitTitleRes;
		protected List<String> items;

		/**
		 * Shared across buildScopeInput calls and reset to the last unit each time the units array
		 * is non-empty.
		 */
		private int minUnitIndex, maxUnitIndex;

		ConditionItem(final TextView textView, int arrayRes, int titleRes) {
			unitTitleRes = titleRes;
			items = new ArrayList<String>();
			items.addAll(Arrays.asList(context.getResources().getStringArray(arrayRes)));
			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pre-checks the entry equal to the current label, if indexOf finds one.
					new BaseDialog.Builder(context).setTitle(unitTitleRes).setSingleChoiceItems(items.toArray(new String[] {}),
							items.indexOf(textView.getText()), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									textView.setText(items.get(which));
									onItemSelected(which, items.get(which));
									dialog.dismiss();
								}
							}).show();
				}
			};
			// Attaches the listener to the whole row when the label sits inside a LinearLayout, so
			// tapping anywhere on the row opens the list.
			LinearLayout parentGroup = (LinearLayout) textView.getParent();
			if (parentGroup != null) {
				parentGroup.setOnClickListener(onClickListener);
			} else {
				textView.setOnClickListener(onClickListener);
			}

			// itemCount is a snapshot; getItemCount reads the live size, which grows with each
			// custom range.
			itemCount = items.size();
			displayView = textView;
		}

		protected int getItemCount() {
			return items.size();
		}

		/**
		 * Returns an unshown builder for the min/max input; the caller calls show(). A default of
		 * -1 leaves that field empty. The size picker passes 128 and 512 with units KB and MB, so
		 * both unit buttons start on "MB".
		 */
		protected BaseDialog.Builder buildScopeInput(final String[] units, String inputTitle, int defMinValue, int defMaxValue) {
			View inputView = WrappedLayoutInflater.wrap(context).inflate(R.layout.search_advance_field_scope_input, null);
			final Button unitMin = (Button) inputView.findViewById(R.id.search_scope_unit_min);
			final Button unitMax = (Button) inputView.findViewById(R.id.search_scope_unit_max);
			final EditText minText, maxText;
			if (units.length > 0) {
				minUnitIndex = units.length - 1;
				maxUnitIndex = units.length - 1;
			}
			// The unitMax button stores its choice in minUnitIndex, and the OK handler pairs
			// units[minUnitIndex] with the max value, so each button's unit follows its own field.
			unitMax.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new BaseDialog.Builder(context).setTitle(R.string.unit)
							.setSingleChoiceItems(units, minUnitIndex, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									minUnitIndex = which;
									unitMax.setText(units[minUnitIndex]);
									dialog.dismiss();
								}
							}).show();
				}
			});
			unitMax.setText(units[minUnitIndex]);

			unitMin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new BaseDialog.Builder(context).setTitle(R.string.unit)
							.setSingleChoiceItems(units, maxUnitIndex, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									maxUnitIndex = which;
									unitMin.setText(units[maxUnitIndex]);
									dialog.dismiss();
								}
							}).show();
				}

			});
			unitMin.setText(units[maxUnitIndex]);

			minText = (EditText) inputView.findViewById(R.id.search_scope_min);
			maxText = (EditText) inputView.findViewById(R.id.search_scope_max);
			
			if(defMinValue>-1){
			 minText.setText(""+defMinValue);
			}
			if(defMaxValue>-1){
				maxText.setText(""+defMaxValue);
			}

			BaseDialog.Builder builder = new BaseDialog.Builder(context);
			builder.setTitle(inputTitle);
			builder.setView(inputView);
			builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Empty or non-numeric fields stay 0, and addRangeItem treats 0 as an open
					// side.
					int min = 0;
					int max = 0;
					try {
						min = Integer.parseInt(minText.getText().toString());
					} catch (Exception e) {
					}

					try {
						max = Integer.parseInt(maxText.getText().toString());
					} catch (Exception e) {
					}
					addRangeItem(min, units[maxUnitIndex], max, units[minUnitIndex]);

					dialog.dismiss();
				}

			}).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {

				// Cancel (and back, below) restores the label to the last preset and reruns
				// onItemSelected so the range matches it again. selectedIndex is always below the
				// last index, so this never reopens the input.
				@Override
				public void onClick(DialogInterface dialog, int which) {

					displayView.setText(items.get(selectedIndex));
					onItemSelected(selectedIndex, displayView.getText());
					dialog.dismiss();
				}
			}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					displayView.setText(items.get(selectedIndex));
					onItemSelected(selectedIndex, displayView.getText());
				}
			});

			return builder;
		}

		/**
		 * Builds a label such as "128 MB - 512 MB". A side that is not positive is left blank, so
		 * min 128 MB with max 0 gives "128 MB - ". Each confirm inserts a new entry, with no
		 * merging of duplicates, and selects it.
		 */
		protected void addRangeItem(int min, String minUnit, int max, String maxUnit) {
			String str = "";
			if (min > 0) {
				str += min + " " + minUnit;
			}
			str += " - ";
			if (max > 0) {
				str += (max + " " + maxUnit);
			}
			// the custom range goes just before the trailing custom-input entry
			items.add(items.size() - 1, str);
			selectedIndex = getItemCount() - 2;
			displayView.setText(items.get(selectedIndex));
		}

		/**
		 * Subclasses set their range for any index below the last one and open the custom input
		 * for the last one.
		 */
		abstract void onItemSelected(int index, Object text);
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Presets 1 to 5 are byte bounds, and preset 0 leaves both sides at -1. Indexes past 5 but
	 * before the last are earlier custom entries, rebuilt from their label text.
	 */
	class SizeConditionItem extends ConditionItem {
		SizeConditionItem(TextView textView, int arrayRes, int titleRes) {
			super(textView, arrayRes, titleRes);
		}

		@Override
		void onItemSelected(int index, Object text) {
			if (index < getItemCount() - 1) {
				selectedIndex = index;
				sizeRange.min = -1;
				sizeRange.max = -1;
				if (index == 1) {
					sizeRange.min = 0;
					sizeRange.max = 100 * 1024;
				} else if (index == 2) {
					sizeRange.min = 100 * 1024;
					sizeRange.max = 1024 * 1024;
				} else if (index == 3) {
					sizeRange.min = 1024 * 1024;
					sizeRange.max = 16 * 1024 * 1024;
				} else if (index == 4) {
					sizeRange.min = 16 * 1024 * 1024;
					sizeRange.max = 128 * 1024 * 1024;
				} else if (index == 5) {
					sizeRange.min = 128 * 1024 * 1024;
					sizeRange.max = -1;
				} else {
					applySizeText((String) text);
				}
			} else {
				buildScopeInput(new String[] { "KB", "MB" }, context.getString(R.string.search_size_scope_input_title), 128, 512).show();
			}

		}

		/**
		 * Converts to bytes before the base class adds the label. For example, 128 KB gives 131072
		 * and 2 MB gives 2097152. A unit other than KB or MB leaves that side as it was.
		 */
		@Override
		protected void addRangeItem(int min, String minUnit, int max, String maxUnit) {

			if ("KB".equalsIgnoreCase(minUnit)) {
				sizeRange.min = (min * 1024L);
			} else if ("MB".equalsIgnoreCase(minUnit)) {
				sizeRange.min = (min * 1024L * 1024);
			}

			if ("KB".equalsIgnoreCase(maxUnit)) {
				sizeRange.max = (max * 1024L);
			} else if ("MB".equalsIgnoreCase(maxUnit)) {
				sizeRange.max = (max * 1024L * 1024);
			}

			super.addRangeItem(min, minUnit, max, maxUnit);
		}

		/**
		 * Rebuilds the range from a custom label when it is picked again. split drops trailing
		 * empty strings, so "128 MB - " yields one part and sets only min, while "1 MB - 2 MB"
		 * sets both sides.
		 */
		void applySizeText(String text) {
			String[] parts = text.split(" - ");
			if (parts == null || parts.length != 2) {
				if (text.startsWith(" - ")) {
					sizeRange.max = parseSize(parts[0]);
				} else {
					sizeRange.min = parseSize(parts[0]);
				}
			} else {
				sizeRange.min = parseSize(parts[0]);
				sizeRange.max = parseSize(parts[1]);
			}

		}

		/**
		 * Scales the number before "KB" or "MB", so "128 MB" becomes 134217728. It returns -1 for
		 * blank text, for no unit, or for a unit at position 0.
		 */
		long parseSize(String text) {
			if (text == null || text.trim().length() < 1) {
				return -1;
			}

			long size = -1;
			int index = text.indexOf("KB");

			if (index > 0) {
				size = StringUtils.parseLong(text.substring(0, index)) * 1024L;
			} else {
				index = text.indexOf("MB");
				if (index > 0) {
					size = StringUtils.parseLong(text.substring(0, index)) * 1024L * 1024;
				}
			}

			return size;
		}
	}

	/**
	 * Date bounds are epoch milliseconds measured from the start of today as cached by
	 * getCalendar, so "N days" means N days before that moment.
	 */
	class DateConditionItem extends ConditionItem {
		private int initialYear = 2011;
		int currentMonth = 1;
		int currentDay = 1;
		Calendar calendar = null;

		DateConditionItem(TextView textView, int arrayRes, int titleRes) {
			super(textView, arrayRes, titleRes);
		}

		/**
		 * Computed once on first use and reused, so every later bound in this dialog refers to the
		 * same day even if the clock passes midnight.
		 */
		private Calendar getCalendar() {
			if (calendar == null) {
				calendar = Calendar.getInstance();
				initialYear = calendar.get(Calendar.YEAR);
				currentMonth = calendar.get(Calendar.MONTH);
				currentDay = calendar.get(Calendar.DAY_OF_MONTH);
				calendar.set(initialYear, currentMonth, currentDay, 0, 0, 0);
			}
			return calendar;
		}

		@Override
		void onItemSelected(int index, Object text) {
			// Labels are reloaded here because the custom input uses daysLabel as its only unit.
			daysLabel = context.getString(R.string.date_days);
			weeksLabel = context.getString(R.string.date_weeks);
			if (index < getItemCount() - 1) {
				selectedIndex = index;
				dateRange.min = -1;
				dateRange.max = -1;
				// Preset 1 is today so far and preset 2 is yesterday. Presets 3 to 5 run from the
				// start of the week, month or year to now, by subtracting (day - 1) whole days.
				// DAY_OF_WEEK counts Sunday as 1, so on a Wednesday (4) min is 3 days before
				// today's start. Preset 6 means anything before this year.
				if (index == 0) {
					// do nothing
				} else if (index == 1) {
					dateRange.min = getCalendar().getTimeInMillis();
					dateRange.max = Calendar.getInstance().getTimeInMillis();
				} else if (index == 2) {
					dateRange.min = getCalendar().getTimeInMillis() - 24 * 3600 * 1000;
					dateRange.max = getCalendar().getTimeInMillis();
				} else if (index == 3) {
					int day = getCalendar().get(Calendar.DAY_OF_WEEK);
					dateRange.min = getCalendar().getTimeInMillis() - (day - 1) * 24L * 3600 * 1000;
					dateRange.max = Calendar.getInstance().getTimeInMillis();
				} else if (index == 4) {
					int day = getCalendar().get(Calendar.DAY_OF_MONTH);
					dateRange.min = getCalendar().getTimeInMillis() - (day - 1) * 24L * 3600 * 1000;
					dateRange.max = Calendar.getInstance().getTimeInMillis();
				} else if (index == 5) {
					int day = getCalendar().get(Calendar.DAY_OF_YEAR);
					dateRange.min = getCalendar().getTimeInMillis() - (day - 1) * 24L * 3600 * 1000;
					dateRange.max = Calendar.getInstance().getTimeInMillis();
				} else if (index == 6) {
					int day = getCalendar().get(Calendar.DAY_OF_YEAR);
					dateRange.min = -1;
					dateRange.max = getCalendar().getTimeInMillis() - (day - 1) * 24L * 3600 * 1000;
				} else {
					applyDateText((String) text);
				}
			} else {
				// Offers days as the only unit, with defaults of 365 and 730 days ago.
				buildScopeInput(new String[] { daysLabel }, context.getString(R.string.search_date_scope_input_title), 365, 365 * 2).show();
			}
		}

		/**
		 * Days count backwards, so the smaller "min" number of days sets the newer upper bound.
		 * For example, min 365 and max 730 match items dated between 730 and 365 days before
		 * today's start.
		 */
		@Override
		protected void addRangeItem(int min, String minUnit, int max, String maxUnit) {

			dateRange.min = -1;
			dateRange.max = -1;
			if (min > 0) {
				dateRange.max = (getCalendar().getTimeInMillis() - min * 24L * 3600 * 1000);
			}

			if (max > 0) {
				dateRange.min = (getCalendar().getTimeInMillis() - max * 24L * 3600 * 1000);
			}
			super.addRangeItem(min, minUnit, max, maxUnit);
		}

		private String daysLabel;
		private String weeksLabel;

		/**
		 * Undoes the label built by addRangeItem: the first part is the nearer day count and
		 * becomes max, and the second becomes min.
		 */
		void applyDateText(String text) {
			String[] parts = text.split(" - ");
			if (parts == null || parts.length != 2) {
				if (text.startsWith(" - ")) {
					dateRange.min = getCalendar().getTimeInMillis() - parseDays(parts[0]) * 24L * 3600 * 1000;
				} else {
					dateRange.max = getCalendar().getTimeInMillis() - parseDays(parts[0]) * 24L * 3600 * 1000;
				}
			} else {
				dateRange.min = getCalendar().getTimeInMillis() - parseDays(parts[1]) * 24L * 3600 * 1000;
				dateRange.max = getCalendar().getTimeInMillis() - parseDays(parts[0]) * 24L * 3600 * 1000;
			}

		}

		/**
		 * Returns the number before the localized days or weeks label, or -1 when the text is
		 * blank or neither label follows a number.
		 */
		long parseDays(String text) {
			daysLabel = context.getString(R.string.date_days);
			weeksLabel = context.getString(R.string.date_weeks);

			if (text == null || text.trim().length() < 1) {
				return -1;
			}

			long dates = -1;
			int index = text.indexOf(daysLabel);

			if (index > 0) {
				dates = StringUtils.parseLong(text.substring(0, index));
			} else {
				index = text.indexOf(weeksLabel);
				if (index > 0) {
					dates = StringUtils.parseLong(text.substring(0, index));
				}
			}

			return dates;
		}

	}

	private Intent getIntent() {
		return intent;
	}

	/**
	 * Shared by the condition items, which write them, and the confirm handler, which reads them.
	 * A side holding -1 is unbounded.
	 */
	SearchFilters.Range sizeRange = new SearchFilters.Range();
	SearchFilters.Range dateRange = new SearchFilters.Range();

	/**
	 * The listener is told only when the intent is non-null and a listener is set; the dialog is
	 * dismissed in every case.
	 */
	public void finish(Intent intent) {
		if (intent != null) {
			if (listener != null) {
				listener.onSearch(intent);
			}
		}
		dialog.dismiss();
	}

	/**
	 * Returns this for chaining. The listener is read only when the user confirms, so setting it
	 * any time before then works.
	 */
	public AdvancedSearchDialog setOnSearchListener(OnSearchListener listener) {
		this.listener = listener;
		return this;
	}


}
