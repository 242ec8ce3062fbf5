package com.telnoria.squeaks.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for working with app version numbers.
 */
public class Version {
    private int _major;
    private int _minor;
    private Integer _build;
    private Integer _revision;


    public Version(int major, int minor, Integer build, Integer revision){
        _major = major;
        _minor = minor;
        _build = build;
        _revision = revision;
    }


    /**
     * Compares major, minor, build, then revision; equal versions return false. Both versions need
     * a build and a revision, because unboxing a null one throws NullPointerException.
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

        if (this._build.intValue() > v._build.intValue())
            return true;
        else if (this._build.intValue() < v._build.intValue())
            return false;

        if (this._revision.intValue() > v._revision.intValue())
            return true;

        return false;
    }

    @Override
    public boolean equals(Object version) {
        if (!(version instanceof Version))
            return false;

        Version v = (Version)version;

        return (v._major == this._major && v._minor == this._minor &&
            v._build.equals(this._build) && v._revision.equals(this._revision));
    }

    /**
     * parse version string (A.B, A.B.C or A.B.C.D)
     */
    public static Version parse(String str) {
        // find() ignores surrounding text, so "v2.5.13-beta" gives major 2, minor 5, build 13,
        // revision null.
        String reg = "([0-9]+)\\.([0-9]+)\\.?([0-9]+)?\\.?([0-9]+)?";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);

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
                // Reached when a digit run overflows an int, for example eleven digits.
                return null;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        // Null parts are left out, so a parsed two-part version prints back as "A.B".
        return _major + "." + _minor + (_build != null ? "." + _build.toString() : "") +
         (_revision != null ? "." + _revision.toString() : "");
    }
}
