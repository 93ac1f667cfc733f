/*
 * Hosts one PreferenceFragment for R.xml.pref. The fragment checks the verse time and re-sets the
 * daily alarm when a valid time is chosen. It keeps the voice list disabled until a TextToSpeech
 * instance finishes starting, then fills it with the voices of the chosen language and refills it
 * when the language changes. The engine is shut down with the fragment.
 */
package bible.louis.segond.gratuit.audio;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The settings of R.xml.pref, stored in the default preferences. The voice list is filled from
 * the speech engine's voices for the chosen language, and a new verse time re-sets the daily
 * alarm.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a re-creation the framework restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        private TextToSpeech tts;
        private ListPreference voicesPreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref);

            findPreference("verTime").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String time = (String) newValue;
                    // The home screen and the alarm split this as hour:minute.
                    if (!time.matches("([01]?[0-9]|2[0-3]):[0-5]?[0-9]")) {
                        Toast.makeText(getActivity(), R.string.settings_time_error, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // The alarm is set before true is returned, while the old time is still
                    // stored, so setAlarm is given the new time directly as an argument.
                    AppUtils.INSTANCE.setAlarm(1, time, getActivity(), "day", "RecevoirManiere", 1, "verTime");
                    return true;
                }
            });

            voicesPreference = (ListPreference) findPreference("pref_audio_voices");
            // Enabled once the engine has listed voices; a list without entries cannot open.
            voicesPreference.setEnabled(false);

            findPreference("pref_audio_lang").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A voice of the former language would override the new one.
                    voicesPreference.setValue(null);
                    // The new language comes from the argument, because the stored language still
                    // holds the old value until this listener returns true.
                    fillVoices((String) newValue);
                    return true;
                }
            });

            // The same engine the chapter screen speaks with.
            tts = new TextToSpeech(getActivity().getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // tts is null once onDestroy has run, so a late start result does nothing. On
                    // success the list is filled for the stored language.
                    if (status == TextToSpeech.SUCCESS && tts != null) {
                        fillVoices(((ListPreference) findPreference("pref_audio_lang")).getValue());
                    }
                }
            }, "com.google.android.tts");
        }

        /**
         * Lists the voices of one language. Each value is the descriptor VersesActivity rebuilds
         * the voice from: "name;lang_COUNTRY;quality;latency;requiresNetwork;[f1,f2]".
         */
        private void fillVoices(String language) {
            // Called before the engine exists or after shutdown, it leaves the list as it was.
            if (tts == null) {
                return;
            }
            // getVoices can return null; here that gives an empty list and a disabled preference.
            Set<Voice> voices = tts.getVoices();
            List<Voice> found = new ArrayList<>();
            if (voices != null) {
                for (Voice voice : voices) {
                    Locale locale = voice.getLocale();
                    // The descriptor needs both a language and a country.
                    if (locale.getLanguage().equals(language) && !locale.getCountry().isEmpty()) {
                        found.add(voice);
                    }
                }
            }
            // Sorting by name makes the list order independent of the set's iteration order.
            Collections.sort(found, new Comparator<Voice>() {
                @Override
                public int compare(Voice a, Voice b) {
                    return a.getName().compareTo(b.getName());
                }
            });

            String[] entries = new String[found.size()];
            String[] values = new String[found.size()];
            for (int i = 0; i < found.size(); i++) {
                Voice voice = found.get(i);
                Locale locale = voice.getLocale();
                entries[i] = voice.getName() + " (" + locale.getDisplayCountry() + ")";
                // For example, a voice named v1 with locale fr_FR, quality 400, latency 300, no
                // network need and no features gives the value v1;fr_FR;400;300;false;[].
                values[i] = voice.getName() + ";" + locale.getLanguage() + "_" + locale.getCountry() + ";"
                        + voice.getQuality() + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired()
                        + ";[" + String.join(",", voice.getFeatures()) + "]";
            }
            voicesPreference.setEntries(entries);
            voicesPreference.setEntryValues(values);
            // Enabled only when at least one voice matched; a language with none leaves the
            // preference disabled.
            voicesPreference.setEnabled(values.length > 0);
        }

        @Override
        public void onDestroy() {
            // Shutdown releases the engine. Setting the field to null lets a late onInit or a
            // language change see that the engine is gone.
            if (tts != null) {
                tts.shutdown();
                tts = null;
            }
            super.onDestroy();
        }
    }
}
