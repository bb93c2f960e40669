/*
 * Keeps the sound and notification preferences in one SharedPreferences file and builds the
 * multi-choice dialog that edits them. The constructor sizes toggles and labels to three or four
 * entries depending on use_voice. MultiChoiceListener and PositiveClickListener read and write
 * those same arrays by index through the package-visible fields. getInstance keeps one shared
 * instance, and values from a URI are written through the same editor.
 */
package jp.co.jalmevik.android.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import jp.co.jalmevik.android.app.R;
import jp.co.jalmevik.android.app.media.SoundManager;

/**
 * settings about sound;
 */
public final class SoundSettings {

    private static SoundSettings instance;
    private Context context;
    /**
     * The index order matches labels and the key mapping in PositiveClickListener; the length is
     * fixed at construction.
     */
    boolean[] toggles;
    String[] labels;
    SharedPreferences prefs;
    /**
     * Read once in the constructor, so a later change to use_voice does not resize the arrays of
     * an existing instance.
     */
    boolean useVoice = false;
    /**
     * One editor is reused by every write; its changes reach prefs only on commit.
     */
    SharedPreferences.Editor editor;
    SoundManager soundManager;

    public SoundSettings(Context context) {

        this.context = context;

        this.soundManager = SoundManager.getInstance(this.context);

        this.prefs = this.context.getSharedPreferences("sangoku_jp", Context.MODE_PRIVATE);

        this.useVoice = this.prefs.getBoolean("use_voice", false);


        if (this.useVoice) {

            this.toggles = new boolean[]{
                    prefs.getBoolean("bgm", true),
                    prefs.getBoolean("se", true),
                    prefs.getBoolean("voice", true),
                    prefs.getBoolean("notification", true)
            };

            this.labels = new String[]{
                    this.context.getString(R.string.sound_settings_bgm),
                    this.context.getString(R.string.sound_settings_se),
                    this.context.getString(R.string.sound_settings_voice),
                    this.context.getString(R.string.pbk_setting_notification)
            };
        } else {
            this.toggles = new boolean[]{
                    this.prefs.getBoolean("bgm", true),
                    this.prefs.getBoolean("se", true),
                    this.prefs.getBoolean("notification", true)
            };

            this.labels = new String[]{
                    this.context.getString(R.string.sound_settings_bgm),
                    this.context.getString(R.string.sound_settings_se),
                    this.context.getString(R.string.pbk_setting_notification)
            };
        }

        this.editor = this.prefs.edit();
    }


    /**
     * The first call's context builds the instance, which is then also used for dialogs; contexts
     * passed to later calls are ignored.
     */
    public synchronized static SoundSettings getInstance(Context context) {

        if (instance == null) {
            instance = new SoundSettings(context);
        }
        return instance;
    }


    public int getBgmState() {

        boolean state = this.prefs.getBoolean("bgm", true);

        // Returns 1 when on and 0 when off; an unset key counts as on.
        return !state ? 0 : 1;

    }


    public void applyUriSettings(Uri uri) {


        // All three parameters must be present, because a missing one yields null and the equals
        // call throws. Only "1" means on: enable_bgm=1&enable_se=0&enable_voice=1 stores bgm true,
        // se false and voice true, and notification is left alone.
        boolean bgm = uri.getQueryParameter("enable_bgm").equals("1");
        boolean se = uri.getQueryParameter("enable_se").equals("1");
        boolean voice = uri.getQueryParameter("enable_voice").equals("1");

        this.editor.putBoolean("bgm", bgm);

        this.editor.putBoolean("se", se);

        this.editor.putBoolean("voice", voice);


        this.editor.commit();

        // Reloads after the commit so that SoundManager reads the stored values.
        soundManager.reloadSettings();


    }

    public int getSeState() {
        boolean value = this.prefs.getBoolean("se", true);

        return !value ? 0 : 1;

    }

    public int getVoiceState() {

        boolean value = this.prefs.getBoolean("voice", true);

        return !value ? 0 : 1;
    }


    public void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        // Refreshes toggles from prefs because MultiChoiceListener writes into the array as boxes
        // are clicked, and a dialog closed without OK would otherwise leave its unsaved choices
        // behind.
        this.toggles[0] = this.prefs.getBoolean("bgm", true); // BGM
        this.toggles[1] = this.prefs.getBoolean("se", true); // SE

        if (this.useVoice) {
            this.toggles[2] = this.prefs.getBoolean("voice", true); // VOICE
            this.toggles[3] = this.prefs.getBoolean("notification", true);
        } else {
            this.toggles[2] = this.prefs.getBoolean("notification", true);
        }


        builder.setTitle(this.context.getString(R.string.sound_settings_title));
        // The toggles array supplies the checked states, and the listener updates that same array.
        builder.setMultiChoiceItems(this.labels, this.toggles, new MultiChoiceListener(this));
        builder.setPositiveButton(this.context.getString(R.string.game_ok), new PositiveClickListener(this));

        builder.show();

    }

}
