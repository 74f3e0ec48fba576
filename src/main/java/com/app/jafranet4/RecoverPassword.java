/*
 * Collects six identity fields and sends them to a server as a password-recovery request, then
 * shows the server's reply in a dialog. Pressing the unlock button runs validateInputs, which
 * checks every field; only when all pass does it show the progress dialog and hand the values to
 * ClientHttp, with dropdown choices sent as 1-based list positions from getSelectedPosition.
 * ClientHttp reports back through responseMethod, which closes the progress dialog and shows
 * either the message from the JSON body or a service error. The flagBtnUnlockPressed field links
 * the first press to later edits: from then on, every text change and dropdown pick re-runs
 * validateInputs, so error messages appear and clear as the user types.
 */
package com.app.jafranet4;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.app.jafranet4.Utils.ClientHttp;
import com.app.jafranet4.Utils.ClientHttpInterface;
import com.app.jafranet4.Utils.CommonsUtils;
import com.app.jafranet4.Utils.DialogCommon;
import com.app.jafranet4.Utils.DialogCommonInterface;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoverPassword extends AppCompatActivity implements DialogCommonInterface, ClientHttpInterface {

    Context mContext;
    /**
     * Built once in onCreate, shown just before the request is sent and dismissed at the start of
     * responseMethod.
     */
    Dialog dialogProgress;

    EditText etVeliz, etBirthYear, etCheckDigit;
    TextInputLayout tilVeliz, tilBirthYear, tilCheckDigit, tilBirthMonth, tilBirthDay, tilLineageCategory;
    AutoCompleteTextView acBirthDay, acBirthMonth, acLineageCategory;
    ArrayAdapter<String> adapterMonths, adapterDays, adapterLineage;
    Button btnUnlock;
    /**
     * Starts false so that no errors show before the first attempt; once the button sets it, it
     * stays true for the life of the activity.
     */
    boolean flagBtnUnlockPressed = false;
    TextView tvReturnLogin, tvFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_recover_password);
        // With edge-to-edge on, the root view is padded by the system-bar insets so content stays
        // clear of the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        mContext = this;
        dialogProgress = DialogCommon.dialogProgress(this);

        etCheckDigit = findViewById(R.id.etCheckDigit);
        etBirthYear = findViewById(R.id.etBirthYear);
        etVeliz = findViewById(R.id.etVeliz);
        acBirthMonth = findViewById(R.id.acBirthMonth);
        acBirthDay = findViewById(R.id.acBirthDay);
        acLineageCategory = findViewById(R.id.acLineageCategory);

        tilBirthYear = findViewById(R.id.tilBirthYear);
        tilVeliz = findViewById(R.id.tilVeliz);
        tilCheckDigit = findViewById(R.id.tilCheckDigit);
        tilBirthMonth = findViewById(R.id.tilBirthMonth);
        tilBirthDay = findViewById(R.id.tilBirthDay);
        tilLineageCategory = findViewById(R.id.tilLineageCategory);
        tvReturnLogin = findViewById(R.id.tvReturnLogin);
        tvFooter = findViewById(R.id.tvFooter);

        btnUnlock = findViewById(R.id.btnUnlock);

        btnUnlock.setOnClickListener(v -> {
            // Set before validating so the watchers below keep validating live even when this
            // first attempt fails.
            flagBtnUnlockPressed = true;
            if (validateInputs()) {
                dialogProgress.show();
                // The second array holds, in order: Veliz, check digit, year, month position, day,
                // lineage position. The day text goes through Integer.parseInt, which drops
                // leading zeros, so "07" is sent as "7". For the month, picking the third entry of
                // the months list sends "3".
                new ClientHttp(mContext).recoverPassword(
                        new String[]{"RecoverPassword", "RecoverPassword"},
                        new String[]{etVeliz.getText().toString(), etCheckDigit.getText().toString(), etBirthYear.getText().toString(),
                                String.valueOf(getSelectedPosition(acBirthMonth, CommonsUtils.getMonthsList())), String.valueOf(Integer.parseInt(acBirthDay.getText().toString())),
                                String.valueOf(getSelectedPosition(acLineageCategory, CommonsUtils.getLineagesList()))}, "");
            }
        });

        tvReturnLogin.setOnClickListener(view -> {
            // Login is started and this activity is finished, so Back does not return to the
            // recovery form.
            Intent intent =  new Intent(RecoverPassword.this, Login.class);
            startActivity(intent);
            finish();
        });

        etVeliz.addTextChangedListener(textWatcher);
        etBirthYear.addTextChangedListener(textWatcher);
        etCheckDigit.addTextChangedListener(textWatcher);

        // Each field takes digits only, with a cap on its length (4 for the year, 9 for Veliz, 2
        // for the check digit). Because of this cap, a year that passes the length check in
        // validateInputs has exactly four digits.
        etBirthYear.setFilters(new InputFilter[]{CommonsUtils.getNumericFilter(), new InputFilter.LengthFilter(4)});
        etVeliz.setFilters(new InputFilter[]{CommonsUtils.getNumericFilter(), new InputFilter.LengthFilter(9)});
        etCheckDigit.setFilters(new InputFilter[]{CommonsUtils.getNumericFilter(), new InputFilter.LengthFilter(2)});
        tvFooter.setText(Html.fromHtml(getString(R.string.login_footer_body), Html.FROM_HTML_MODE_COMPACT));
        adapterMonths = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, CommonsUtils.getMonthsList());
        adapterDays = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, CommonsUtils.getDaysList());
        adapterLineage = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, CommonsUtils.getLineagesList());
        acBirthMonth.setAdapter(adapterMonths);
        acBirthDay.setAdapter(adapterDays);
        acLineageCategory.setAdapter(adapterLineage);

        // Choosing from a dropdown fires no TextWatcher here, so these three listeners re-run
        // validation after a pick, but only once the button has been pressed.
        acBirthMonth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (flagBtnUnlockPressed) {
                    validateInputs();
                }
            }
        });

        acBirthDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (flagBtnUnlockPressed) {
                    validateInputs();
                }
            }
        });

        acLineageCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (flagBtnUnlockPressed) {
                    validateInputs();
                }
            }
        });
    }

    /**
     * Shared by the three EditTexts. Only afterTextChanged does anything: once the first press has
     * happened, it re-checks the whole form.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (flagBtnUnlockPressed) {
                validateInputs();
            }
        }
    };

    /**
     * Every check runs, with no early return, so a single pass marks each bad field at once; valid
     * stays true only if none of the six checks failed. Each field's message stays null when it
     * passes, and that null is what gets passed to toggleTextInputLayoutError for that field's
     * layout.
     */
    private boolean validateInputs() {
        boolean valid = true;
        String errorMessageBirthYear = null;
        String errorMessageCheckDigit = null;
        String errorMessageVeliz = null;
        String errorMessageBirthMonth = null;
        String errorMessageBirthDay = null;
        String errorMessageLineage = null;

        if (TextUtils.isEmpty(etVeliz.getText())) {
            errorMessageVeliz = getString(R.string.field_empty);
            valid = false;
        }

        CommonsUtils.toggleTextInputLayoutError(tilVeliz, errorMessageVeliz);

        if (TextUtils.isEmpty(etCheckDigit.getText())) {
            errorMessageCheckDigit = getString(R.string.field_empty);
            valid = false;
        }

        CommonsUtils.toggleTextInputLayoutError(tilCheckDigit, errorMessageCheckDigit);

        if (TextUtils.isEmpty(etBirthYear.getText())) {
            errorMessageBirthYear = getString(R.string.field_empty);
            valid = false;
        } else if (etBirthYear.getText().length() < 4) {
            errorMessageBirthYear = getString(R.string.field_year_incomplete);
            valid = false;
        }

        CommonsUtils.toggleTextInputLayoutError(tilBirthYear, errorMessageBirthYear);

        // The dropdowns are checked only for empty text; any text in them passes here, and
        // getSelectedPosition later turns text that matches no entry into 0.
        if (acBirthDay.getText().toString().isEmpty()) {
            errorMessageBirthDay = getString(R.string.field_unselected);
            valid = false;
        }

        CommonsUtils.toggleTextInputLayoutError(tilBirthDay, errorMessageBirthDay);

        if (acBirthMonth.getText().toString().isEmpty()) {
            errorMessageBirthMonth = getString(R.string.field_unselected);
            valid = false;
        }

        CommonsUtils.toggleTextInputLayoutError(tilBirthMonth, errorMessageBirthMonth);

        if (acLineageCategory.getText().toString().isEmpty()) {
            errorMessageLineage = getString(R.string.field_unselected);
            valid = false;
        }

        CommonsUtils.toggleTextInputLayoutError(tilLineageCategory, errorMessageLineage);

        return valid;
    }

    @Override
    public void btnDialogAccept(int code) {

    }

    @Override
    public void btnDialogNo(int code) {

    }

    @Override
    public void responseMethod(String[] response) throws JSONException {
        // Dismissed before the checks below, so the progress dialog closes even for responses that
        // show nothing.
        dialogProgress.dismiss();
        Log.e("response", Arrays.toString(response));
        // A reply is acted on only when its first element is not "0" (ignoring case) and its third
        // element is the "RecoverPassword" tag sent with the request. Because && short-circuits, a
        // "0" reply never reads the third element. The body is read from the second element.
        if (!response[0].equalsIgnoreCase("0") && response[2].equalsIgnoreCase("RecoverPassword")) {
            // The dialogs are built and shown inside runOnUiThread.
            runOnUiThread(() -> {
                try {
                    JSONObject jsonObject = new JSONObject(response[1]);
                    // The "data" field of the server's JSON body is shown as the message; a body
                    // without it gets the service error instead.
                    Dialog dialog = DialogCommon.dialogShowInfo(mContext, "Atención", jsonObject.getString("data"), 2);
                    dialog.show();
                } catch (JSONException e) {
                    // Also reached when the second element is not valid JSON, since the JSONObject
                    // constructor throws JSONException too.
                    DialogCommon.dialogError(mContext, getString(R.string.dialog_body_error), "RecoverPassword", 0).show();
                }
            });
        }
    }

    /**
     * Returns the 1-based position of the field's text in the list, or 0 when the text matches no
     * entry exactly (indexOf is case-sensitive). The third entry gives 3.
     */
    public int getSelectedPosition(AutoCompleteTextView autoCompleteTextView, List<String> list) {
        String selectedText = autoCompleteTextView.getText().toString();
        int position = list.indexOf(selectedText);
        int selectedPosition = 0;
        if (position != -1) {
            selectedPosition = position + 1;
        }
        return selectedPosition;
    }
}
