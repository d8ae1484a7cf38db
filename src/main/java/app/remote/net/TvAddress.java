/*
 * Pairs an IP address with a fragment label and renders them as a tcp URI on port 6466 with path
 * /._androidtvremote._tcp. Ordering compares those URI strings, while equality tolerates a null
 * field on either side, and the hash uses only the address.
 */
package app.remote.net;

import android.net.Uri;

import java.net.InetAddress;

public final class TvAddress implements Comparable {
    public final InetAddress address;
    public final String fragment;

    public TvAddress(InetAddress address, String fragment) {
        this.address = address;
        this.fragment = fragment;
    }

    public final android.net.Uri buildUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("tcp");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.address.getHostAddress());
        stringBuilder.append(":6466");
        builder.encodedAuthority(stringBuilder.toString());
        builder.encodedPath("/._androidtvremote._tcp");
        builder.fragment(this.fragment);
        return builder.build();
    }

    @Override
    public int compareTo(Object obj) {
        TvAddress tvAddress = (TvAddress) obj;
        return buildUri().compareTo(tvAddress.buildUri());
    }

    // A null field on either side matches any value.
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TvAddress)) {
            return false;
        }
        TvAddress tvAddress = (TvAddress) obj;
        InetAddress inetAddress = this.address;
        if (inetAddress != null) {
            InetAddress inetAddress2 = tvAddress.address;
            if (inetAddress2 != null && !inetAddress.equals(inetAddress2)) {
                return false;
            }
        }
        tvAddress.getClass();
        // The fragment is compared only after the addresses have passed.
        String str = this.fragment;
        if (str == null) {
            return true;
        }
        String str2 = tvAddress.fragment;
        return str2 == null || str.equals(str2);
    }

    @Override
    public int hashCode() {
        InetAddress inetAddress = this.address;
        // Only the address feeds the hash, so addresses differing just in fragment share a value;
        // a null address hashes to 6466.
        return 6466 ^ (inetAddress == null ? 0 : inetAddress.hashCode());
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", new Object[]{this.fragment, buildUri()});
    }
}
