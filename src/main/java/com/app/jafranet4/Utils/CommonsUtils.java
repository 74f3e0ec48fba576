package com.app.jafranet4.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers shared by the screens: input filters, field errors, stored parameters and the entries of
 * the recovery form's dropdowns, whose 1-based positions are what the server receives.
 */
public class CommonsUtils {

    private static final String PREFERENCES = "jafranet4";

    /**
     * Keeps only the digits 0-9 of what is typed or pasted.
     */
    public static InputFilter getNumericFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder digits = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits.append(c);
                }
            }
            return digits.length() == end - start ? null : digits;
        };
    }

    /**
     * Shows the error on the layout, or clears it when the error is null.
     */
    public static void toggleTextInputLayoutError(TextInputLayout textInputLayout, String error) {
        textInputLayout.setError(error);
        textInputLayout.setErrorEnabled(error != null);
    }

    public static void setParameterString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * A key that was never stored gives "".
     */
    public static String getParameter(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static List<String> getMonthsList() {
        return Arrays.asList("Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
                "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre");
    }

    /**
     * "01" to "31"; the day is sent as its number.
     */
    public static List<String> getDaysList() {
        List<String> days = new ArrayList<>();
        for (int day = 1; day <= 31; day++) {
            days.add(String.format("%02d", day));
        }
        return days;
    }

    public static List<String> getLineagesList() {
        return Arrays.asList("Consultora", "Gerente", "Directora");
    }
}
