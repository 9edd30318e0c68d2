/*
 * Declares no methods; SurveyView only stores an instance of it.
 */
package io.draveza.service;

public interface SurveyViewListener {

}
