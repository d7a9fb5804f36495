package ixbelia.sixpackabs.absworkout;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;

import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: the device's text-to-speech engines, and the binding of the one the app creates. */
public final class SpeechEngines {

    /** The device has these English engines, by package name. */
    public static void install(Application app, String... packages) {
        for (String name : packages) {
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.applicationInfo = new ApplicationInfo();
            info.serviceInfo.packageName = name;
            info.serviceInfo.name = name + ".EngineService";
            info.serviceInfo.nonLocalizedLabel = name;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), info);
        }
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
    }

    /** The engine that the app created last binds, and is returned. */
    public static TextToSpeech bindLast() {
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }
}
