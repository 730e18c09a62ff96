package com.android.xml;

import com.android.io.IAbstractFile;
import com.android.io.IAbstractFolder;
import com.android.io.StreamException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Wrapper around the AndroidManifest.xml file.
 */
public final class AndroidManifest {

    /** Package of the tests or application element name depending on the Android Manifest type */
    public static final String ATTRIBUTE_PACKAGE = "package"; //$NON-NLS-1$
    /**
     * Attribute names are stored without a namespace prefix; the queries below add "android:"
     * themselves, except for the package attribute, which is read unprefixed.
     */
    public static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
    public static final String ATTRIBUTE_PROCESS = "process"; //$NON-NLS-1$
    public static final String ATTRIBUTE_DEBUGGABLE = "debuggable"; //$NON-NLS-1$
    public static final String ATTRIBUTE_MIN_SDK_VERSION = "minSdkVersion"; //$NON-NLS-1$
    public static final String ATTRIBUTE_TARGET_SDK_VERSION = "targetSdkVersion"; //$NON-NLS-1$
    public static final String ATTRIBUTE_THEME = "theme"; //$NON-NLS-1$
    public static final String ATTRIBUTE_ICON = "icon"; //$NON-NLS-1$
    public static final String ATTRIBUTE_LABEL = "label"; //$NON-NLS-1$
    public static final String ATTRIBUTE_VERSIONCODE = "versionCode"; //$NON-NLS-1$
    public static final String ATTRIBUTE_TARGET_PACKAGE = "targetPackage"; //$NON-NLS-1$
    public static final String ATTRIBUTE_BACKUP_AGENT = "backupAgent"; //$NON-NLS-1$
    public static final String ATTRIBUTE_RESIZEABLE = "resizeable"; //$NON-NLS-1$
    public static final String ATTRIBUTE_ANYDENSITY = "anyDensity"; //$NON-NLS-1$
    public static final String ATTRIBUTE_SMALLSCREENS = "smallScreens"; //$NON-NLS-1$
    public static final String ATTRIBUTE_REQUIRED = "required"; //$NON-NLS-1$
    public static final String ATTRIBUTE_NORMALSCREENS = "normalScreens"; //$NON-NLS-1$
    public static final String ATTRIBUTE_LARGESCREENS = "largeScreens"; //$NON-NLS-1$
    public static final String ATTRIBUTE_GLESVERSION = "glEsVersion"; //$NON-NLS-1$
    public static final String ATTRIBUTE_MANAGE_SPACE_ACTIVITY = "manageSpaceActivity";
    public static final String ATTRIBUTE_PARENT_ACTIVITY_NAME = "parentActivityName";
    public static final String ATTRIBUTE_EXPORTED = "exported";
    public static final String ATTRIBUTE_SUPPORTS_RTL = "supportsRtl";
    public static final String ATTRIBUTE_TARGET_ACTIVITY = "targetActivity";

    /** Current element name in the AndroidManifest.xml file. */
    public static final String NODE_MANIFEST = "manifest"; //$NON-NLS-1$
    public static final String NODE_APPLICATION = "application"; //$NON-NLS-1$
    public static final String NODE_ACTIVITY = "activity"; //$NON-NLS-1$
    public static final String NODE_ACTIVITY_ALIAS = "activity-alias"; //$NON-NLS-1$
    public static final String NODE_USES_FEATURE = "uses-feature"; //$NON-NLS-1$
    public static final String NODE_USES_SDK = "uses-sdk"; //$NON-NLS-1$
    public static final String NODE_SUPPORTS_SCREENS = "supports-screens"; //$NON-NLS-1$
    public static final String NODE_INSTRUMENTATION = "instrumentation"; //$NON-NLS-1$
    public static final String NODE_USES_LIBRARY = "uses-library";  //$NON-NLS-1$
    public static final String NODE_USES_CONFIGURATION = "uses-configuration"; //$NON-NLS-1$
    public static final String NODE_PERMISSION = "permission"; //$NON-NLS-1$
    public static final String NODE_PERMISSION_GROUP = "permission-group";  //$NON-NLS-1$
    public static final String NODE_PERMISSION_TREE = "permission-tree";  //$NON-NLS-1$
    public static final String NODE_USES_PERMISSION = "uses-permission";  //$NON-NLS-1$
    public static final String NODE_INTENT = "intent-filter"; //$NON-NLS-1$
    public static final String NODE_ACTION = "action"; //$NON-NLS-1$
    public static final String NODE_CATEGORY = "category"; //$NON-NLS-1$
    public static final String NODE_DATA = "data"; //$NON-NLS-1$
    public static final String NODE_SERVICE = "service"; //$NON-NLS-1$
    public static final String NODE_RECEIVER = "receiver"; //$NON-NLS-1$
    public static final String NODE_PROVIDER = "provider"; //$NON-NLS-1$
    public static final String NODE_COMPATIBLE_SCREENS = "compatible-screens"; //$NON-NLS-1$
    public static final String NODE_SUPPORTS_GL_TEXTURE = "supports-gl-texture"; //$NON-NLS-1$
    public static final String NODE_METADATA = "meta-data"; //$NON-NLS-1$
    public static final String NODE_GRANT_URI_PERMISSION = "grant-uri-permission"; //$NON-NLS-1$
    public static final String NODE_PATH_PERMISSION = "path-permission"; //$NON-NLS-1$

    /**
     * Attribute names read by no query in this class; only the named constant ties callers to the
     * exact spelling.
     */
    public static final String ATTRIBUTE_REQ_TOUCHSCREEN = "reqTouchScreen"; //$NON-NLS-1$
    public static final String ATTRIBUTE_REQ_KEYBOARDTYPE = "reqKeyboardType"; //$NON-NLS-1$
    public static final String ATTRIBUTE_REQ_NAVIGATION = "reqNavigation"; //$NON-NLS-1$
    public static final String ATTRIBUTE_REQ_HARDKEYBOARD = "reqHardKeyboard"; //$NON-NLS-1$
    public static final String ATTRIBUTE_REQ_5WAYNAV = "reqFiveWayNav"; //$NON-NLS-1$

    /**
     * Returns the {@link IAbstractFile} of the Android Manifest for the given project.
     * @param projectFolder the project folder.
     * @return the manifest {@link IAbstractFile} or null if the file does not exist.
     */
    public static IAbstractFile getManifest(IAbstractFolder projectFolder) {
        // A null from getFile and a file that does not exist are both reported as null, so callers
        // only need one check.
        IAbstractFile manifestFile = projectFolder.getFile("AndroidManifest.xml"); //$NON-NLS-1$
        if (manifestFile == null || manifestFile.exists() == false) {
            return null;
        }

        return manifestFile;
    }

    /**
     * Returns the content of the package attribute defined in the manifest of the given
     * project.
     * @param projectFolder the project folder
     *
     * @throws XPathExpressionException
     * @throws StreamException if an error occurred while reading the manifest file
     */
    public static String getPackage(IAbstractFolder projectFolder)
            throws XPathExpressionException, StreamException {
        // A missing manifest gives null rather than an exception; a manifest without a package
        // attribute gives an empty string instead.
        IAbstractFile manifest = getManifest(projectFolder);
        if (manifest != null) {
            return getPackage(manifest);
        }

        return null;
    }

    /**
     * Returns the content of the package attribute defined in the manifest of the given
     * Android Manifest.
     * @param manifest the {@link IAbstractFile} representing the Android Manifest.
     *
     * @throws XPathExpressionException
     * @throws StreamException if an error occurred while reading the manifest file
     */
    public static String getPackage(IAbstractFile manifest)
            throws XPathExpressionException, StreamException {

        // The queries below use the "android:" prefix, so the XPath from this factory must be able
        // to resolve that prefix to a namespace.
        XPath xPath = AndroidXPathFactory.newXPath();

        // Evaluated as a string, a missing attribute yields "" rather than null.
        return xPath.evaluate("/" + NODE_MANIFEST + "/@" + ATTRIBUTE_PACKAGE, //$NON-NLS-1$ //$NON-NLS-2$
                new InputSource(manifest.getContents()));
    }

    /**
     * Returns whether the application defined in the given File is defined to be debuggable.
     * @param manifest the {@link IAbstractFile} representing the Android Manifest.
     *
     * @throws XPathExpressionException
     * @throws StreamException if an error occurred while reading the manifest file
     */
    public static boolean getDebuggable(IAbstractFile manifest)
            throws XPathExpressionException, StreamException {

        XPath xPath = AndroidXPathFactory.newXPath();

        // parseBoolean is true only for "true" in any letter case; an absent attribute ("") or any
        // other text such as "yes" gives false.
        String debuggable = xPath.evaluate(
                "/" + NODE_MANIFEST + "/" + NODE_APPLICATION + "/@" + //$NON-NLS-1$ //$NON-NLS-2$
                "android:" + //$NON-NLS-1$
                ATTRIBUTE_DEBUGGABLE,
                new InputSource(manifest.getContents()));

        // At this point, debuggable is either empty (value was never set), "true" or "false".
        return Boolean.parseBoolean(debuggable);
    }

    /**
     * Returns the value of the "android:versionCode" attribute, or -1 if the versionCode is
     * not defined.
     * @param manifest the {@link IAbstractFile} representing the Android Manifest.
     *
     * @throws XPathExpressionException
     * @throws StreamException if an error occurred while reading the manifest file
     */
    public static int getVersionCode(IAbstractFile manifest)
            throws XPathExpressionException, StreamException {

        XPath xPath = AndroidXPathFactory.newXPath();

        String value = xPath.evaluate(
                "/" + NODE_MANIFEST + "/@" + "android:" + //$NON-NLS-1$
                ATTRIBUTE_VERSIONCODE,
                new InputSource(manifest.getContents()));

        // The versionCode is an integer. At this point, value is either empty (value was never set),
        // or a String that should represent the integer.
        // Therefore we try to convert this into an integer, and if it fails, we just ignore it.
        int version = -1;
        // parseInt throws on "", on non-decimal text and on values beyond int range, so all of
        // these return -1; a manifest that literally says -1 looks the same as a missing one.
        try {
            version = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // pass, we'll just return -1
        }

        return version;
    }

    /**
     * Returns true if we have versionCode attribute in the manifest
     * @throws XPathExpressionException
     * @throws StreamException
     */
    public static boolean hasVersionCode(IAbstractFile manifest)
            throws XPathExpressionException, StreamException {

        XPath xPath = AndroidXPathFactory.newXPath();

        // Evaluated as a NODE, so a missing attribute gives null instead of ""; an attribute that
        // is present but empty still counts as absent.
        Object node = xPath.evaluate(
                "/" + NODE_MANIFEST + "/@" + "android:" + //$NON-NLS-1$
                ATTRIBUTE_VERSIONCODE,
                new InputSource(manifest.getContents()), XPathConstants.NODE);
        if (node != null) {
            Node attribute = (Node)node;
            if (attribute.getNodeValue().length() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the minSdkVersion, or null if the version is not set by the manifest.
     *
     * @param manifest the {@link IAbstractFile} representing the Android Manifest.
     *
     * @throws XPathExpressionException
     * @throws StreamException if an error occurred while reading the manifest file
     */
    public static Object getMinSdkVersion(IAbstractFile manifest)
            throws XPathExpressionException, StreamException {

        XPath xPath = AndroidXPathFactory.newXPath();

        String value = xPath.evaluate(
                "/" + NODE_MANIFEST + "/" + NODE_USES_SDK + "/@" + //$NON-NLS-1$ //$NON-NLS-2$
                "android:" + //$NON-NLS-1$
                ATTRIBUTE_MIN_SDK_VERSION,
                new InputSource(manifest.getContents()));

        // At this point, value is either empty (value was never set), or the value of the
        // attribute. This attribute can be either an integer, or a String (codename).
        // Therefore we first try to convert this into an integer, and if it fails, we assume it's
        // a codename.
        Object result = null;
        // "9" returns Integer 9, a non-numeric value returns that String, and "" falls through to
        // null; callers must check the runtime type of the result.
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            if (value.length() > 0) {
                // return the codename.
                result = value;
            }
        }
        return result;
    }


    /**
     * Returns the targetSdkVersion, -1 for a codename, or null if the version is not set
     * by the manifest.
     *
     * @param manifest the {@link IAbstractFile} representing the Android Manifest.
     */
    public static Integer getTargetSdkVersion(IAbstractFile manifest)
            throws XPathExpressionException, StreamException {

        XPath xPath = AndroidXPathFactory.newXPath();

        String value = xPath.evaluate(
                "/" + NODE_MANIFEST + "/" + NODE_USES_SDK + "/@" + //$NON-NLS-1$ //$NON-NLS-2$
                "android:" + //$NON-NLS-1$
                ATTRIBUTE_TARGET_SDK_VERSION,
                new InputSource(manifest.getContents()));

        // targetSdkVersion can either be an integer, or a string (codename).
        // Therefore we try to first convert this into an integer, and if it fails, we assume
        // it's a codename.
        try {
            // "14" gives 14, any non-numeric non-empty value gives -1, and "" gives null; a
            // literal "-1" cannot be told apart from a codename.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            if (value.length() > 0) {
                return -1;
            }
        }
        return null;
    }

    /**
     * Returns the icon attribute of the application defined in the given File.
     * @param manifest the {@link IAbstractFile} representing the Android Manifest.
     *
     * @throws XPathExpressionException
     * @throws StreamException if an error occurred while reading the manifest file
     */
    public static String getApplicationIcon(IAbstractFile manifest)
            throws XPathExpressionException, StreamException {

        XPath xPath = AndroidXPathFactory.newXPath();

        // A resource reference such as "@drawable/icon" comes back unresolved; a missing attribute
        // gives "".
        String icon = xPath.evaluate(
                "/" + NODE_MANIFEST + "/" + NODE_APPLICATION + "/@" + //$NON-NLS-1$ //$NON-NLS-2$
                "android:" + //$NON-NLS-1$
                ATTRIBUTE_ICON,
                new InputSource(manifest.getContents()));

        // The value is returned as is, without resolving it.
        return icon;
    }

    /**
     * Returns the label attribute of the application defined in the given File.
     * @param manifest the {@link IAbstractFile} representing the Android Manifest.
     *
     * @throws XPathExpressionException
     * @throws StreamException if an error occurred while reading the manifest file
     */
    public static String getApplicationLabel(IAbstractFile manifest)
            throws XPathExpressionException, StreamException {

        XPath xPath = AndroidXPathFactory.newXPath();

        // query the application label.
        String attrValue = xPath.evaluate(
                "/" + NODE_MANIFEST + "/" + NODE_APPLICATION + "/@" + //$NON-NLS-1$ //$NON-NLS-2$
                "android:" + //$NON-NLS-1$
                ATTRIBUTE_LABEL,
                new InputSource(manifest.getContents()));

        // The value can be a literal or a reference to a resource.
        // We just return it as is.
        return attrValue;
    }

    /**
     * Returns whether an application supports having Right to
     * Left layout.
     * @param manifest the {@link IAbstractFile} representing the Android Manifest.
     *
     * @throws XPathExpressionException
     * @throws StreamException if an error occurred while reading the manifest file
     */
    public static boolean getSupportsRtl(IAbstractFile manifest)
            throws XPathExpressionException, StreamException {

        XPath xPath = AndroidXPathFactory.newXPath();

        String rtl = xPath.evaluate(
                "/" + NODE_MANIFEST + "/" + NODE_APPLICATION + "/@" + //$NON-NLS-1$ //$NON-NLS-2$
                "android:" + //$NON-NLS-1$
                ATTRIBUTE_SUPPORTS_RTL,
                new InputSource(manifest.getContents()));

        // False both when the attribute is absent and when it holds anything other than "true".
        return Boolean.parseBoolean(rtl);
    }

    /**
     * Combines a package and a class name into a single string, taking into account
     * shortcuts and such.
     * <p>
     * This method is the opposite of {@link #extractActivityName(String, String)}.
     *
     * @param javaPackage The currently application package name.
     * @param className The fully qualified or partial activity class name.
     * @return The full class name.
     */
    public static String combinePackageAndClassName(String javaPackage, String className) {
        // Examples: ("com.foo", ".Main") and ("com.foo", "Main") both give "com.foo.Main";
        // "org.bar.Main" is returned unchanged; an empty or null className gives the package
        // itself, which may be null. With no package, className is returned as is.
        if (className == null || className.length() == 0) {
            // If class name is empty, we consider it to be the application name
            className = javaPackage;
        } else if (javaPackage != null && javaPackage.length() > 0) {
            // charAt(0) cannot fail here because the first branch already handled an empty
            // className.
            boolean startWithDot = (className.charAt(0) == '.');
            boolean hasDot = (className.indexOf('.') != -1);

            if (startWithDot || !hasDot) {
                // If it starts with a dot, it's a relative class name.
                // If it has no dots, it's also a relative class name.
                if (startWithDot) {
                    className = javaPackage + className;
                } else {
                    className = javaPackage + '.' + className;
                }
            }
        }

        return className;
    }

    /**
     * Extracts the activity name from an application package and class name, taking into account
     * shortcuts and such.
     * <p/>
     * This method is the opposite of {@link #combinePackageAndClassName(String, String)}.
     *
     * @param fullActivityName The fully qualified activity class name.
     * @param packageName The currently application package name.
     * @return The normalized class name
     */
    public static String extractActivityName(String fullActivityName, String packageName) {

        // For a class to belong to a package, it must share the package name as prefix.
        if (packageName != null && fullActivityName != null &&
                packageName.length() > 0 && fullActivityName.startsWith(packageName)) {
            // startsWith alone also matches "com.foobar.Main" for package "com.foo"; the remainder
            // "bar.Main" has no leading dot, so that name is kept whole. "com.foo.Main" gives
            // ".Main".
            String cls = fullActivityName.substring(packageName.length());

            // Only a remainder starting with a dot is a class relative to the package;
            // otherwise the full name is returned unmodified.
            if (cls.length() > 0 && cls.charAt(0) == '.') {
                fullActivityName = cls;
            }
        }
        // A null or non-matching full name is returned as given, including null.
        return fullActivityName;
    }


}
