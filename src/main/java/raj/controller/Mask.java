/*
 * Formats text typed into an EditText by a pattern: each '#' takes the next input character, and
 * other pattern characters are inserted as literals while input grows. unmask strips . - / ( ) ,
 * back out.
 */
package raj.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class Mask {

	public static String unmask(String s) {
		return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll("[,]", "");
	}

	public static TextWatcher insert(final String mask, final EditText ediTxt) {
		return new TextWatcher() {
			boolean isUpdating;
			String old = "";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = Mask.unmask(s.toString());
				String mascara = "";
				if (isUpdating) {
					old = str;
					isUpdating = false;
					return;
				}
				// Example: mask "##.##", old "123", input "1234" gives "12.34". setText re-enters
				// here with isUpdating set, which only records old.
				int i = 0;
				for (char m : mask.toCharArray()) {
					if (m != '#' && str.length() > old.length()) {
						mascara += m;
						continue;
					}
					try {
						mascara += str.charAt(i);
					} catch (Exception e) {
						break;
					}
					i++;
				}
				isUpdating = true;
				ediTxt.setText(mascara);
				ediTxt.setSelection(mascara.length());
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		};
	}
}
