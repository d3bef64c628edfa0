/*
 * Holds a proxy's host, port, user name and password as plain strings, with one getter and one
 * setter per field; nothing here checks or converts the values.
 */
package com.melrolix.mobile.net;

/**
 * APN中设置的代理
 */
public class Proxy {
    private String host;
    /**
     * The port is kept as text, so turning it into a number is left to whoever reads it.
     */
    private String port;
    private String username;
    private String password;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
