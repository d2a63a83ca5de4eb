/*
 * Contract for identity checks: IsValid tells whether the string passes.
 */
package it.normelor.pod.common.validators.identification;

public interface IDValidator {
    public boolean IsValid(String identificacion);
}
