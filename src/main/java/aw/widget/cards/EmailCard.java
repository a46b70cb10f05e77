/*
 * Builds a feedback form card whose subject and message drafts are kept in default shared
 * preferences under msgSub and msgMes. getCardContent restores the drafts and saves each field
 * whenever its focus changes. A tap on the send label checks both fields before passing them to
 * sendEmail. sendEmail wraps the text in an ACTION_SEND intent, prefixes the subject with the app
 * name, appends the report from buildDeviceInfo and shows a chooser.
 */
package aw.widget.cards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import aw.awesomewidgets.jointbuddy.R;

import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

public class EmailCard extends com.fima.cardsui.objects.Card
{

    public EmailCard(String title, String subtitle, String color, String titleColor, Boolean dividerVisible, Boolean footerVisible,
            Boolean hasOverflow)
    {
        super(title, subtitle, color, titleColor, dividerVisible, footerVisible, hasOverflow);
    }

    @Override
    public View getCardContent(final Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.card_email, null);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The send handler and both focus listeners share this one editor, and every write is
        // followed by commit, so each change is stored at once.
        final SharedPreferences.Editor editor = preferences.edit();

        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setText(title);
        ((TextView) view.findViewById(org.holoeverywhere.slider.R.id.title)).setTextColor(Color.parseColor(color));

        TextView tvSend = (TextView) view.findViewById(R.id.tvDescription);

        final EditText subjectField = (EditText) view.findViewById(R.id.subject);
        final EditText messageField = (EditText) view.findViewById(org.holoeverywhere.slider.R.id.message);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf");
        tvSend.setTypeface(tf, Typeface.BOLD);
        subjectField.setTypeface(tf);
        messageField.setTypeface(tf);

        // Restores the saved drafts; on a first run both keys are absent and the fields start
        // empty.
        subjectField.setText(preferences.getString("msgSub", ""));
        messageField.setText(preferences.getString("msgMes", ""));

        tvSend.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                String subject = subjectField.getText().toString();
                String msg = messageField.getText().toString();

                // The subject is checked first, so with both fields empty only "Subject Missing"
                // appears. A lone space counts as content because length is tested without
                // trimming.
                if (subject.length() < 1)
                {
                    Toast.makeText(context, "Subject Missing", Toast.LENGTH_SHORT).show();
                }
                else if (msg.length() < 1)
                {
                    Toast.makeText(context, "Message Missing", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The fields and the stored drafts are cleared as soon as the chooser is
                    // launched, whether or not a message is actually sent from it.
                    sendEmail(context, subject, msg);
                    messageField.setText("");
                    subjectField.setText("");
                    editor.putString("msgSub", "");
                    editor.putString("msgMes", "");
                    editor.commit();
                }
            }
        });

        // keep drafts of the subject and message across restarts
        subjectField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Runs on both gaining and losing focus, so the stored draft is whatever the field
                // held at its last focus change, not its live text.
                editor.putString("msgSub", subjectField.getText().toString());
                editor.commit();
            }
        });

        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                editor.putString("msgMes", messageField.getText().toString());
                editor.commit();
            }
        });

        return view;

    }

    /**
     * Returns a plain-text block that starts with two blank lines and then lists the app label,
     * version code, several Build fields and the stored acc value, one "Key: value" per line.
     */
    private String buildDeviceInfo(final Context context)
    {
        // Stays 0 when the package lookup throws, so a failed lookup gives "Version: 0" rather
        // than an error.
        int version = 0;
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e1)
        {
        }

        StringBuilder deviceInfo = new StringBuilder();

        deviceInfo.append("\n\n").append("Application: ").append(name).append("\n");
        deviceInfo.append("Version: ").append(version).append("\n");
        deviceInfo.append("Codename: ").append(android.os.Build.DEVICE).append("\n");
        deviceInfo.append("Make: ").append(android.os.Build.MANUFACTURER).append("\n");
        deviceInfo.append("Model: ").append(android.os.Build.MODEL).append("\n");
        deviceInfo.append("Android Version: ").append(android.os.Build.VERSION.RELEASE).append("\n");
        deviceInfo.append("Android SDK: ").append(android.os.Build.VERSION.SDK_INT).append("\n");
        deviceInfo.append("Carrier: ").append(android.os.Build.BRAND).append("\n");
        deviceInfo.append("Device Version: ").append(android.os.Build.PRODUCT).append("\n");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads acc with a default of 0. This last line has no trailing newline.
        deviceInfo.append("Account: ").append(sp.getInt("acc", 0));

        return deviceInfo.toString();
    }

    protected void sendEmail(final Context context, String subject, String msg)
    {

        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@app.example"});
        // For example, an app name "Foo" and a subject "Bug" give the subject "[Foo] Bug".
        i.putExtra(Intent.EXTRA_SUBJECT, "[" + context.getResources().getString(R.string.app_name) + "] " + subject);
        i.putExtra(Intent.EXTRA_TEXT, msg + "\n" + buildDeviceInfo(context));

        // The message/rfc822 type makes the chooser list apps that handle email-style messages.
        i.setType("message/rfc822");
        context.startActivity(Intent.createChooser(i, "Send Using:"));
    }
}
