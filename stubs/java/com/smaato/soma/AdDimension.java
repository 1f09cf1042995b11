// Stand-in for the Smaato SOMA SDK's AdDimension: the banner sizes the app asks for.
package com.smaato.soma;

public enum AdDimension {
    DEFAULT,
    MEDIUMRECTANGLE
}
