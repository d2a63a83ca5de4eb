package it.normelor.pod.models;

/**
 * A pending group of movements: the grouping value and how many movements share it.
 */
public class Agrupador {

    public String Valor = "";
    public int CantidadMovimientos = 0;

    private boolean isChecked = false;

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
