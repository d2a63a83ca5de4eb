/*
 * Validates ids made of up to nine digits, a hyphen and a check character (0-9 or k, either case)
 * by comparing that character with the one dv computes from the digits.
 */
package it.normelor.pod.common.validators.identification;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChileIDValidator implements IDValidator {
    @Override
    public boolean IsValid(String id) {
        Boolean valido=true;

        String rut = id.toLowerCase();
        // At most nine digits before the hyphen, so dv's int can hold them.
        Pattern patron1 = Pattern.compile("^[0-9]{1,9}-[0-9kK]{1}$");

        Matcher m1 = patron1.matcher(rut); // get a matcher object
        valido=m1.matches();
        if(!valido)
            return false;

        String[] partes = rut.split("-");
        if(partes[1].toLowerCase().equals(dv(partes[0])))
            return true;
        else
            return false;


    }

    /**
     * Modulo-11 check: the digits are read from the right and weighted 9, 8, 7, 6, 5, 4,
     * repeating, with S starting at 1; the result is S - 1, or "k" when S ends at 0. E.g. "1"
     * gives S = (1 + 1 * 9) % 11 = 10, so the check character is "9".
     */
    public static String dv(String Rut) {
        Integer M = 0,S = 1;
        Integer T = Integer.parseInt(Rut);
        for (;T != 0;T = ((int) Math.floor(T/10))) {
            S = (S + T % 10 * (9 - M++ % 6)) % 11;

        }
        if(S>0)
            return String.valueOf(S - 1);
        else
            return "k";
    }

}
