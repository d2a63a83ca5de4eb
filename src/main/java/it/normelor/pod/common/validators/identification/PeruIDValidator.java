package it.normelor.pod.common.validators.identification;

import java.util.regex.Pattern;

public class PeruIDValidator implements IDValidator {
    @Override
    public boolean IsValid(String identificacion) {
        // The DNI is exactly eight digits, leading zeros included.
        if (identificacion == null)
            return false;
        return Pattern.compile("^[0-9]{8}$").matcher(identificacion).matches();
    }
}
