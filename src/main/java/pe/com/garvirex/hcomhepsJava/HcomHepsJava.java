/*
 * Keeps a transaction's fields as a map from name to value and sends them through JHcomHeps.
 * sendTrama hands the map to a temporary carrier object and then takes back whatever map the
 * carrier holds. On success that is the parsed reply. On a non-zero status or a parse failure it
 * is the same map that was sent.
 */
package pe.com.garvirex.hcomhepsJava;

import java.util.HashMap;

public class HcomHepsJava {

    private HashMap internalFormat = new HashMap();
    private String mensajeError = "Error en envio";

    public String getField(String campo) {
        return (String) internalFormat.get(campo);
    }

    public int setField(String campo, String valor) {
        internalFormat.put(campo, valor);
        // Always returns 1, and a repeated name overwrites the earlier value.
        return 1;
    }

    public void clear() {
        internalFormat.clear();
    }

    public int sendTrama() {
        HcomHepsJava hcomHepsJava = new HcomHepsJava();
        hcomHepsJava.setInternalFormat(internalFormat);
        JHcomHeps jHcomHeps = new JHcomHeps();
        int respuesta = jHcomHeps.procesarTransaccion(hcomHepsJava);
        // This must run after procesarTransaccion, because only then does the carrier hold the
        // reply map.
        internalFormat = hcomHepsJava.getInternalFormat();

        return respuesta;
    }

    public String getError() {
        return this.mensajeError;
    }

    public HashMap obtenerFormatoInterno() {
        return internalFormat;
    }

    public HashMap getInternalFormat() {
        return internalFormat;
    }

    public void setInternalFormat(HashMap internalFormat) {
        this.internalFormat = internalFormat;
    }
}
