/*
 * Holds one promo document for display: toObject builds it with the no-arg constructor and fills
 * it through the setters that match document fields, so fields such as activo or creado are
 * ignored and missing ones stay null or 0.
 */
package com.cyroria.viewersfans;

/** A promo of the collection "promo", as the home screen lists it. */
public class home {

    private String nombre;
    private String juego;
    private String icono;
    /**
     * finalizar is the row's progress maximum and enviados its progress, as the tests' assertRow
     * checks.
     */
    private int finalizar;
    private int enviados;

    public home() {
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getJuego() {
        return juego;
    }

    public void setJuego(String juego) {
        this.juego = juego;
    }

    public String getIcono() {
        return icono;
    }

    public void setIcono(String icono) {
        this.icono = icono;
    }

    public int getFinalizar() {
        return finalizar;
    }

    public void setFinalizar(int finalizar) {
        this.finalizar = finalizar;
    }

    public int getEnviados() {
        return enviados;
    }

    public void setEnviados(int enviados) {
        this.enviados = enviados;
    }
}
