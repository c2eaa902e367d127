/*
 * Holds a device key, a user login and a Firebase token, set only through the constructor and read
 * back through getters, since there are no setters.
 */
package br.gov.norneto.model;

public class DeviceToken {

    private String ChaveDispositivo;

    private String LoginUsuario;

    private String TokenFirebase;

    public DeviceToken(final String chaveDispositivo, final String loginUsuario, final String tokenFirebase) {
        ChaveDispositivo = chaveDispositivo;
        LoginUsuario = loginUsuario;
        TokenFirebase = tokenFirebase;
    }

    public String getChaveDispositivo() {
        return ChaveDispositivo;
    }

    public String getLoginUsuario() {
        return LoginUsuario;
    }

    public String getTokenFirebase() {
        return TokenFirebase;
    }

    @Override
    public String toString() {
        // Prints all three values in plain text, the Firebase token included.
        return "DeviceToken{" + "ChaveDispositivo='" + ChaveDispositivo + '\'' + ", LoginUsuario='"+ LoginUsuario
                + '\'' + ", TokenFirebase='" + TokenFirebase + '\'' + '}';
    }
}
