// Stand-in for the Cocos2d-x engine's activity. The engine is not rebuilt here: this one only puts
// the game's view on screen, so the project's activity can run in its host.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    public void setEnableVirtualButton(boolean value) {
        // The engine hides the navigation buttons when this is on; the stand-in shows none.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
