// Stand-in for the arcade emulator, a whole engine: it only shows which ROM it would run.
package com.mame4all.mlsug2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cyrono.guideforstreetfighter2.App;

public class MAME4all extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView rom = new TextView(this);
        rom.setText("Emulator stand-in: would run " + App.ROMSLocation + App.romName);
        setContentView(rom);
    }
}
