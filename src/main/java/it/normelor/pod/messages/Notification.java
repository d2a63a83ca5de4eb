/*
 * Plain holder for one notification's id, title, text and date string.
 */
package it.normelor.pod.messages;

public class Notification {
    public long ID = 0;
    public String Title = "";
    public String Message= "";
    public String Fecha = "";
}
