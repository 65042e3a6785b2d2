/*
 * Stand-in for the TextFieldBoxes library, which no reachable registry serves: a plain text field.
 */
package studio.carbonylgroup.textfieldboxes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ExtendedEditText extends EditText {
    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
