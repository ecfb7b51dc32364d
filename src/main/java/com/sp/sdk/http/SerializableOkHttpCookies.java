/*
 * Makes an OkHttp Cookie serializable by writing its fields by hand, because the Cookie itself is
 * held only in transient fields. writeObject records name, value, expiry, domain, path and four
 * flags in a fixed order, and readObject must read them back in that same order. The rebuilt
 * Cookie goes into clientCookies, which getCookies prefers over the one given to the constructor.
 */
package com.sp.sdk.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableOkHttpCookies implements Serializable{
    /**
     * Both fields are transient, so after deserialization cookies is null and clientCookies holds
     * the rebuilt cookie.
     */
    private transient final Cookie cookies;
    private transient Cookie clientCookies;

    public SerializableOkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    public Cookie getCookies(){
        Cookie bestCookies = cookies;
        if(clientCookies!=null)
            bestCookies = clientCookies;
        return bestCookies;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        Cookie cookies = getCookies();
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());

    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        String cookieName = (String) in.readObject();
        String cookieValue = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean cookieSecure = in.readBoolean();
        boolean cookieHttpOnly =  in.readBoolean();
        boolean domainHostOnly = in.readBoolean();
        // persistent flag is written but not restored
        in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder()
                .name(cookieName)
                .value(cookieValue)
                .expiresAt(expiresAt);
        // A host-only cookie is restored with hostOnlyDomain; otherwise domain makes it match
        // subdomains as well.
        builder = domainHostOnly?builder.hostOnlyDomain(domain):builder.domain(domain);
        builder = builder.path(path);
        if(cookieSecure)
            builder = builder.secure();
        if(cookieHttpOnly)
            builder = builder.httpOnly();

        clientCookies = builder.build();
    }
}
