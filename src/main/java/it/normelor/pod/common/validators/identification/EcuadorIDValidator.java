package it.normelor.pod.common.validators.identification;

public class EcuadorIDValidator implements IDValidator{
    @Override
    public boolean IsValid(String identificacion) {
        try {
            if(identificacion.trim().length()!=10)
                return false;
            // Splits into single characters; any non-digit makes parseByte throw, which the catch
            // turns into false.
            String[] data = identificacion.split("");
            // The first two digits are a province code and must fall in 01 to 24.
            byte ProvinciaE= Byte.parseByte(data[0] + data[1]);
            if (ProvinciaE < 1 || ProvinciaE > 24) {
                return false;
            }

            byte[] Numeros = new byte[data.length];
            Integer d0,d2,d4,d6,d8=null;

            for (byte i = 0; i < data.length; i++) {
                Numeros[i] = Byte.parseByte(data[i]);
            }

            //ii) Multiplicar los pares por 2
            int Resul0 = Numeros[1] + Numeros[3] + Numeros[5] + Numeros[7];
            Integer Resul1 = null;

            // Doubled digits over 9 lose 9, which equals summing the product's digits: 7 gives 14,
            // then 5.
            d0 = Numeros[0] * 2;
            if (d0 > 9) {
                d0 = d0 - 9;
            }

            d2 = Numeros[2] * 2;
            if (d2 > 9) {
                d2 = d2 - 9;
            }

            d4 = Numeros[4] * 2;
            if (d4 > 9) {
                d4 = d4 - 9;
            }

            d6 = Numeros[6] * 2;
            if (d6 > 9) {
                d6 = d6 - 9;
            }

            d8 = Numeros[8] * 2;
            if (d8 > 9) {
                d8 = d8 - 9;
            }

            //iiii) Sumar los resultados de i + ii
            Resul1 = (d0 + d2 + d4 + d6 + d8) + Resul0;

            Integer y = Resul1 / 10;

            //vii) Determinar el próximo número múltiplo de 10
            Integer Decena = (y + 1) * 10;

            //viii) Determinar el dígito verificador restando la decena inmediata superior menos la suma obtenida en iv)
            Integer digitoverificador = Decena - Resul1;

            /** ix) Cuando el residuo de la división es cero, el dígito verificador es cero +
             (Se resta el dígito de la decena inmediata superior con la suma obtenida en iv);
             si el residuo de la división es diferente a cero, se resta 10 menos el residuo de
             la división. d) Compare el resultado obtenido en viii) con el dígito verificador
             (el último número de la cedula), si los dos son iguales la cédula es correcta, caso
             contrario la cédula es incorrecta.**/
            if (digitoverificador == 10) {
                digitoverificador = 0;
            }

            /**e) Caso contrario la cedula es incorrecta**/
            if (digitoverificador != Numeros[9]) {
                return false;
            }

            return true;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

}
