/*
 * Checks RecoverPassword's form: its input filters, the dropdowns filled from CommonsUtils' lists
 * and the errors that appear after the first press and then follow each edit. Two tests send the
 * whole form to ApiServer and read the message of the resulting dialog, waiting with Await since
 * the answer lands on other threads. The last one calls responseMethod directly to test an answer
 * without data.
 */
package com.app.jafranet4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.jafranet4.Utils.CommonsUtils;
import com.google.android.material.textfield.TextInputLayout;

import example.service.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecoverPasswordTest {

    private RecoverPassword screen;

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start();
    }

    @Before
    public void openScreen() {
        screen = Robolectric.buildActivity(RecoverPassword.class).setup().get();
    }

    /**
     * Returns the text as the field kept it after its filters.
     */
    private String type(int id, String text) {
        EditText field = screen.findViewById(id);
        field.setText(text);
        return field.getText().toString();
    }

    /** Picks an entry from the dropdown as a user does, through its popup. */
    private void pick(int id, String entry) {
        AutoCompleteTextView list = screen.findViewById(id);
        List<String> entries = entries(list);
        list.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        list.setListSelection(entries.indexOf(entry));
        shadowOf(Looper.getMainLooper()).idle();
        list.performCompletion();
    }

    private static List<String> entries(AutoCompleteTextView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            entries.add((String) adapter.getItem(i));
        }
        return entries;
    }

    private CharSequence error(int id) {
        return ((TextInputLayout) screen.findViewById(id)).getError();
    }

    /**
     * Every field but the check digit and the lineage is fixed: account 123456789, born 14 Marzo
     * 1985.
     */
    private String submit(String checkDigit, String lineage) throws InterruptedException {
        type(R.id.etVeliz, "123456789");
        type(R.id.etCheckDigit, checkDigit);
        type(R.id.etBirthYear, "1985");
        pick(R.id.acBirthMonth, "Marzo");
        pick(R.id.acBirthDay, "14");
        pick(R.id.acLineageCategory, lineage);
        screen.findViewById(R.id.btnUnlock).performClick();
        // Waits for a dialog that has a title view, as the answer dialog does.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Atención", ((TextView) info.findViewById(R.id.tvTitle)).getText().toString());
        return ((TextView) info.findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void formFiltersFieldsOffersTheListsAndReturnsToLogin() {
        assertEquals("123456789", type(R.id.etVeliz, "12a34567890"));
        // "1x23" loses the x and the check digit holds at most two digits, leaving "12"; the year
        // holds four, so "19a856" becomes "1985".
        assertEquals("12", type(R.id.etCheckDigit, "1x23"));
        assertEquals("1985", type(R.id.etBirthYear, "19a856"));
        assertEquals(CommonsUtils.getMonthsList(), entries(screen.findViewById(R.id.acBirthMonth)));
        assertEquals(CommonsUtils.getDaysList(), entries(screen.findViewById(R.id.acBirthDay)));
        assertEquals(CommonsUtils.getLineagesList(), entries(screen.findViewById(R.id.acLineageCategory)));

        pick(R.id.acBirthMonth, "Marzo");
        // Positions are 1-based: Marzo is index 2 of the list, so 3.
        assertEquals(3, screen.getSelectedPosition(screen.findViewById(R.id.acBirthMonth), CommonsUtils.getMonthsList()));
        ((AutoCompleteTextView) screen.findViewById(R.id.acBirthMonth)).setText("marzo");
        // The match is exact and case-sensitive, so "marzo" matches no entry and gives 0.
        assertEquals(0, screen.getSelectedPosition(screen.findViewById(R.id.acBirthMonth), CommonsUtils.getMonthsList()));

        screen.findViewById(R.id.tvReturnLogin).performClick();
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void errorsShowAfterTheFirstPressAndFollowEachEditAndPick() {
        // No error shows before the first press, even for a three-digit year.
        type(R.id.etBirthYear, "198");
        assertNull(error(R.id.tilBirthYear));

        screen.findViewById(R.id.btnUnlock).performClick();
        String empty = screen.getString(R.string.field_empty), unselected = screen.getString(R.string.field_unselected);
        assertEquals(empty, error(R.id.tilVeliz));
        assertEquals(empty, error(R.id.tilCheckDigit));
        assertEquals(screen.getString(R.string.field_year_incomplete), error(R.id.tilBirthYear));
        assertEquals(unselected, error(R.id.tilBirthMonth));
        assertEquals(unselected, error(R.id.tilBirthDay));
        assertEquals(unselected, error(R.id.tilLineageCategory));

        // After the first press each edit or pick updates only its own field's error, as the month
        // and account errors below show.
        type(R.id.etBirthYear, "");
        assertEquals(empty, error(R.id.tilBirthYear));
        type(R.id.etBirthYear, "1985");
        assertNull(error(R.id.tilBirthYear));
        type(R.id.etCheckDigit, "07");
        assertNull(error(R.id.tilCheckDigit));
        pick(R.id.acBirthDay, "14");
        assertNull(error(R.id.tilBirthDay));
        assertEquals(unselected, error(R.id.tilBirthMonth));
        assertEquals(empty, error(R.id.tilVeliz));
    }

    @Test
    public void matchingDataGetsTheServersConfirmation() throws InterruptedException {
        // ApiServer builds the birth date from year, month and day and compares it, with the check
        // digit and lineage, to the account's row.
        assertEquals("Tus datos coinciden: tu NIJ fue desbloqueado.", submit("07", "Gerente"));
    }

    @Test
    public void dataOfAnotherAccountGetsTheServersRefusal() throws InterruptedException {
        // Only the lineage differs from the matching case, and that alone is refused.
        assertEquals("Los datos no coinciden con los de la cuenta.", submit("07", "Directora"));
    }

    @Test
    public void answerWithoutDataShowsTheServiceError() throws JSONException {
        // The body has no data key, so the screen shows its generic error message.
        screen.responseMethod(new String[]{"200", "{}", "RecoverPassword"});
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        assertEquals(screen.getString(R.string.dialog_body_error), message.getText().toString());
    }
}
