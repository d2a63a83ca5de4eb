/*
 * Extends RequestBase with Placa and DiasAConsultar plus device and phone identification strings.
 * Every string starts empty and DiasAConsultar starts at zero, so unset fields are sent as empty
 * values and not left out, since Gson leaves out only null fields.
 */
package it.normelor.pod.webService.request;

public class GetMovimientosRequest extends RequestBase
{
    public String Placa;
    public int DiasAConsultar;

    public String DeviceID;
    public String PhoneNumber;
    public String PhoneManufacturer;
    public String PhoneModel;
    public String SimSerialNumber;
    public String NetworkOperator;

    public GetMovimientosRequest()
    {
        super();
        Placa = "";
        DiasAConsultar = 0;

        DeviceID = "";
        PhoneNumber = "";
        PhoneManufacturer = "";
        PhoneModel = "";
        SimSerialNumber = "";
        NetworkOperator = "";
    }
}
