package com.pelterio.dkadu.secretmessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;

/**
 * What a user does in the tests: start from MainActivity, pick a choice, find a tab's fragment, type.
 */
final class UserSteps {

    private UserSteps() {
    }

    /** Starts MainActivity, taps the choice and opens the CustomTabActivity that it starts. */
    static CustomTabActivity openTabs(int choiceId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(choiceId).performClick();
        // Robolectric only records the started Intent and does not launch it, so the next lines
        // check it and build the activity from it. If the click started nothing, this is null.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomTabActivity.class.getName(), started.getComponent().getClassName());
        CustomTabActivity tabs = Robolectric.buildActivity(CustomTabActivity.class, started).setup().get();
        // Runs work posted to the main looper, such as pending fragment transactions, before the
        // tabs' fragments are looked up.
        idle();
        return tabs;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment of the type and fails the test if there is none.
     */
    static <T extends Fragment> T fragment(CustomTabActivity tabs, Class<T> type) {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the tabs");
    }

    static EditText field(Fragment fragment, int id) {
        return (EditText) fragment.getView().findViewById(id);
    }

    /** Taps the field and types the text. */
    static void type(Fragment fragment, int id, String text) {
        EditText field = field(fragment, id);
        field.requestFocus();
        // Robolectric's activity reports as focused only what it is told
        shadowOf(fragment.getActivity()).setCurrentFocus(field);
        field.setText(text);
    }

    static void click(Fragment fragment, int id) {
        View view = fragment.getView().findViewById(id);
        view.performClick();
        // Lets work posted by the click handler run before the caller asserts.
        idle();
    }
}
