/*
 * A ListPreference whose showPicker opens its choice dialog on demand, passing no saved state.
 */
package live.livetoto;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class SubsPreference extends ListPreference {

    public SubsPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }    
    
    public void showPicker() {
       showDialog(null);
    }

}
