/*
 * Represents an app version of two to four numeric parts, read from text by parse and printed back
 * in the same dotted form by toString. A missing build or revision stays null, so equals treats it
 * as different from zero, while isGreaterThan reads it as 0.
 */
package com.telnoria.squeaks.utility;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for working with app version numbers.
 */
public class Version {
    private int _major;
    private int _minor;
    /**
     * Null when the version has no build part; the revision below works the same way.
     */
    private Integer _build;
    private Integer _revision;


    public Version(int major, int minor, Integer build, Integer revision){
        _major = major;
        _minor = minor;
        _build = build;
        _revision = revision;
    }


    /**
     * Compares major, minor, build, then revision; equal versions return false. A missing build or
     * revision counts as 0.
     */
    public boolean isGreaterThan(Version v) {
        if (this._major > v._major)
            return true;
        else if (this._major < v._major)
            return false;

        if (this._minor > v._minor)
            return true;
        else if (this._minor < v._minor)
            return false;

        int build = this._build == null ? 0 : this._build;
        int otherBuild = v._build == null ? 0 : v._build;
        if (build > otherBuild)
            return true;
        else if (build < otherBuild)
            return false;

        if ((this._revision == null ? 0 : this._revision) > (v._revision == null ? 0 : v._revision))
            return true;

        return false;
    }

    @Override
    public boolean equals(Object version) {
        if (!(version instanceof Version))
            return false;

        Version v = (Version)version;

        // Objects.equals keeps null apart from 0, so 1.2 and 1.2.0 are not equal, though neither
        // isGreaterThan the other.
        return (v._major == this._major && v._minor == this._minor &&
            Objects.equals(v._build, this._build) && Objects.equals(v._revision, this._revision));
    }

    /**
     * parse version string (A.B, A.B.C or A.B.C.D)
     */
    public static Version parse(String str) {
        // The dots after the minor part are optional and the digit groups are greedy, so "1.2.3"
        // gives groups 1, 2 and 3 and a null fourth group.
        String reg = "([0-9]+)\\.([0-9]+)\\.?([0-9]+)?\\.?([0-9]+)?";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);

        // find accepts a match anywhere in the string, so "v1.2.3-beta" parses as 1.2.3; with no
        // match at all the method returns null.
        if (matcher.find()) {
            String strMajor = matcher.group(1);
            String strMinor = matcher.group(2);
            String strBuild = matcher.group(3);
            String strRevision = matcher.group(4);

            try {
                return new Version(
                 Integer.parseInt(strMajor),
                 Integer.parseInt(strMinor),
                 strBuild == null ? null : Integer.valueOf(Integer.parseInt(strBuild)),
                 strRevision == null ? null : Integer.valueOf(Integer.parseInt(strRevision))
                );
            } catch (NumberFormatException exception) {
                // Reached when a run of digits is too large for an int.
                return null;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return _major + "." + _minor + (_build != null ? "." + _build.toString() : "") +
         (_revision != null ? "." + _revision.toString() : "");
    }
}
