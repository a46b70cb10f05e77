/*
 * Activity for choosing a widget scale from 0.5 to 1.5, stored as customScale in default
 * preferences. Every seek bar change writes the new value and asks AwesomeService for a refresh,
 * which gives a live preview. The shared debugBorder flag is raised on resume and lowered on pause
 * and destroy. The scale field holds the value written on destroy: the loaded value unless Yes or
 * Reset replaced it, so leaving by No or the back key restores the loaded value.
 */
package aw.widget.cards;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.jointbuddy.WidgetsHome;
import aw.awesomewidgets.utils.jointbuddy.AwesomeService;

import org.holoeverywhere.widget.SeekBar;

public class ScaleCard extends Activity
{

    SharedPreferences.Editor  editor;
    /**
     * Starts as the stored value and is replaced only by the Yes and Reset handlers; onDestroy
     * commits it.
     */
    float                     scale = 1f;

    @Override
    public void onBackPressed()
    {
        // After the default back handling, the home activity is started and this one finishes, so
        // Yes, No and the back key all lead back to the home activity.
        super.onBackPressed();
        startActivity(new Intent(this, WidgetsHome.class));
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        setContentView(R.layout.card_scale);

        scale = preferences.getFloat("customScale", 1f);

        final SeekBar seekBar = (SeekBar) findViewById(R.id.sbScale);
        seekBar.setMax(100);
        // The inverse of the listener's mapping: a scale of 1.0 gives progress 50, and 0.75 gives
        // 25.
        seekBar.setProgress((int) (scale * 100) - 50);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser)
            {
                // progress 0..100 maps to a scale of 0.5..1.5
                editor.putFloat("customScale", (progress + 50) * 0.01f).commit();
                // Also fires for programmatic setProgress calls, so the arrow buttons and Reset
                // store and refresh immediately as well.
                AwesomeService.requestRefresh(getApplicationContext(), 0);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar bar)
            {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar bar)
            {
            }

        });

        findViewById(R.id.ivLess).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Each step moves the scale by 0.01.
                seekBar.setProgress(seekBar.getProgress() - 1);
            }
        });

        findViewById(R.id.ivMore).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                seekBar.setProgress(seekBar.getProgress() + 1);
            }
        });

        TextView title = (TextView) findViewById(R.id.ctitle);
        Typeface face = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
        title.setTypeface(face);

        TextView tvNo = (TextView) findViewById(R.id.tvNo);
        TextView tvReset = (TextView) findViewById(R.id.tvReset);
        TextView tvYes = (TextView) findViewById(R.id.tvYes);

        Typeface tf1 = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
        tvNo.setTypeface(tf1, Typeface.BOLD);
        tvReset.setTypeface(tf1, Typeface.BOLD);
        tvYes.setTypeface(tf1, Typeface.BOLD);

        findViewById(R.id.rlYes).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // For example, progress 30 gives (30 + 50) * 0.01 = 0.8, which onDestroy then
                // commits.
                scale = (seekBar.getProgress() + 50) * 0.01f;
                onBackPressed();
            }
        });

        findViewById(R.id.rlReset).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                scale = 1f;
                // In the listener, progress 50 maps to 1.0, matching the scale set above.
                seekBar.setProgress(50);
            }
        });

        findViewById(R.id.rlNo).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy()
    {

        // Overwrites any previewed value with scale, which undoes the live changes unless Yes or
        // Reset ran.
        editor.putFloat("customScale", scale).commit();
        AwesomeService.debugBorder = false;
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {

        AwesomeService.debugBorder = false;
        super.onPause();
    }

    @Override
    protected void onResume()
    {

        // True only while the activity is in the foreground; both pause and destroy clear it.
        AwesomeService.debugBorder = true;
        super.onResume();
    }
}
