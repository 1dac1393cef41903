// Stand-in for the RiverVR Unity player (a VR engine, not served here): an activity that finishes at once.
package co.river.integratedplayer;

import android.app.Activity;
import android.os.Bundle;

public class RiverVRUnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
