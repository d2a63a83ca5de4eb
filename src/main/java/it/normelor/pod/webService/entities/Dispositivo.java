/*
 * Describes a device for registration: device and push registration identifiers, phone number,
 * maker, model, SIM serial and network operator, with every field starting as an empty string
 * rather than null.
 */
package it.normelor.pod.webService.entities;

public class Dispositivo {
    public String DeviceID;
    public String GCMRegisterID;
    public String PhoneNumber;
    public String PhoneManufacturer;
    public String PhoneModel;
    public String SimSerialNumber;
    public String NetworkOperator;
    public Dispositivo(){
        DeviceID = "";
        GCMRegisterID = "";
        PhoneNumber = "";
        PhoneManufacturer = "";
        PhoneModel = "";
        SimSerialNumber = "";
        NetworkOperator = "";
    }
}
