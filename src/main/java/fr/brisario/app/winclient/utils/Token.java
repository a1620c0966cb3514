/*
 * Bean holding one token string, with a no-argument constructor and accessors for data mapping.
 */
package fr.brisario.app.winclient.utils;

public class Token {
    private String Token;

    public Token() {
    }

    public Token(String token) {
        Token = token;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }
}
