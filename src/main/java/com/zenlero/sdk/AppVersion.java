/*
 * Wraps a dotted numeric version string and orders versions part by part as integers, so "1.10"
 * sorts after "1.9". The constructor rejects null or badly formed input. compareTo and equals both
 * delegate to compareWith, where missing trailing parts count as zero, so "1.0" equals "1".
 */
package com.zenlero.sdk;

final class AppVersion implements Comparable {
    private String version;

    public AppVersion(String version) {
        if (version == null) {
            throw new IllegalArgumentException("Version can not be null");
        } else if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        } else {
            this.version = version;
        }
    }

    public final int compareWith(AppVersion other) {
        // A null other sorts below any version.
        if (other == null) {
            return 1;
        } else {
            String[] parts = this.version.split("\\.");
            String[] otherParts = other.version.split("\\.");
            int length = Math.max(parts.length, otherParts.length);

            for(int i = 0; i < length; ++i) {
                int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
                int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;

                if (part < otherPart) {
                    return -1;
                }

                if (part > otherPart) {
                    return 1;
                }
            }

            return 0;
        }
    }

    @Override
    public final int compareTo(Object other) {
        return this.compareWith((AppVersion)other);
    }

    @Override
    public final boolean equals(Object other) {
        boolean same = true;
        if (this != other) {
            if (other == null) {
                same = false;
            } else if (this.getClass() != other.getClass()) {
                same = false;
            } else if (this.compareWith((AppVersion)other) != 0) {
                same = false;
            }
        }

        return same;
    }
}
