/*
 * Accepts every string, null or empty included, without inspecting it.
 */
package it.normelor.pod.common.validators.identification;

public class NoneIDValidator implements IDValidator {
    @Override
    public boolean IsValid(String identificacion) {
        return true;
    }
}
