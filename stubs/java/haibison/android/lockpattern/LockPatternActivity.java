/*
 * Stand-in for the lock-pattern library's screen, which no registry serves: newIntentToComparePattern
 * (MOAInitActivity) opens a screen with a 3x3 grid of cells numbered 1..9; the cells tapped make the
 * entered pattern, which "确定" compares with the given one. Answers RESULT_OK on a match, 2 on
 * "忘记密码", RESULT_CANCELED on back. Views are built in code.
 */
package haibison.android.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Pattern check screen. The pattern is the sequence of cell digits '1'..'9' in the order tapped.
 * "确定" with the right pattern sets RESULT_OK and finishes; with a wrong one it shows "密码错误" and
 * clears the entry. "清除" clears the entry. "忘记密码" sets {@link #RESULT_FORGOT_PATTERN} and
 * finishes. Back leaves the default RESULT_CANCELED.
 */
public class LockPatternActivity extends Activity {

	/** Intent extra (char[]) holding the pattern to compare with. */
	public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".pattern";

	/** Result code of the "忘记密码" button. */
	public static final int RESULT_FORGOT_PATTERN = 2;

	private char[] expected;
	private final StringBuilder entered = new StringBuilder();
	private TextView tvEntered;
	private TextView tvMessage;

	/** An intent that opens this screen to compare the user's pattern with the given one. */
	public static Intent newIntentToComparePattern(Context context, char[] pattern) {
		Intent intent = new Intent(context, LockPatternActivity.class);
		intent.putExtra(EXTRA_PATTERN, pattern);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
		setContentView(buildViews());
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private View buildViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(dp(24), dp(32), dp(24), dp(24));

		TextView tvTitle = new TextView(this);
		tvTitle.setText("请输入手势密码");
		tvTitle.setTextSize(20);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setGravity(Gravity.CENTER);
		root.addView(tvTitle, matchWrap());

		tvEntered = new TextView(this);
		tvEntered.setTextSize(20);
		tvEntered.setTextColor(Color.DKGRAY);
		tvEntered.setGravity(Gravity.CENTER);
		tvEntered.setMinHeight(dp(36));
		root.addView(tvEntered, matchWrap());

		tvMessage = new TextView(this);
		tvMessage.setTextColor(Color.RED);
		tvMessage.setGravity(Gravity.CENTER);
		tvMessage.setMinHeight(dp(24));
		root.addView(tvMessage, matchWrap());

		for (int row = 0; row < 3; row++) {
			LinearLayout line = new LinearLayout(this);
			line.setOrientation(LinearLayout.HORIZONTAL);
			for (int col = 0; col < 3; col++) {
				final char cell = (char) ('1' + row * 3 + col);
				Button b = new Button(this);
				b.setText(String.valueOf(cell));
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCell(cell);
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(72), 1);
				lp.setMargins(dp(6), dp(6), dp(6), dp(6));
				line.addView(b, lp);
			}
			root.addView(line, matchWrap());
		}

		LinearLayout actions = new LinearLayout(this);
		actions.setOrientation(LinearLayout.HORIZONTAL);
		actions.setPadding(0, dp(16), 0, 0);
		actions.addView(actionButton("清除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearEntry();
				tvMessage.setText("");
			}
		}), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		actions.addView(actionButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		}), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		actions.addView(actionButton("忘记密码", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_FORGOT_PATTERN);
				finish();
			}
		}), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(actions, matchWrap());
		return root;
	}

	private static LinearLayout.LayoutParams matchWrap() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	private Button actionButton(String text, View.OnClickListener listener) {
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(listener);
		return b;
	}

	private void onCell(char cell) {
		entered.append(cell);
		tvMessage.setText("");
		showEntered();
	}

	private void onConfirm() {
		char[] input = entered.toString().toCharArray();
		if (expected != null && Arrays.equals(expected, input)) {
			setResult(RESULT_OK);
			finish();
		} else {
			tvMessage.setText("密码错误");
			clearEntry();
		}
	}

	private void clearEntry() {
		entered.setLength(0);
		showEntered();
	}

	/** Shows one dot for each cell entered so far. */
	private void showEntered() {
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < entered.length(); i++) {
			if (i > 0) {
				dots.append(' ');
			}
			dots.append('●');
		}
		tvEntered.setText(dots);
	}
}
