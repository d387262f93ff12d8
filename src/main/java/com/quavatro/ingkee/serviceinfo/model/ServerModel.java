package com.quavatro.ingkee.serviceinfo.model;

import java.util.Objects;

/**
 * One service address of the service-info document: the business key and its url (absolute, or a path relative to
 * the base url). Two models are equal when key and url are.
 */
public class ServerModel implements Cloneable {

    public String key;
    public String url;

    @Override
    public ServerModel clone() {
        try {
            return (ServerModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerModel)) return false;
        ServerModel that = (ServerModel) o;
        return Objects.equals(key, that.key) && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, url);
    }
}
