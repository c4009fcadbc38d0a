/*
 * Loads the bundle once, at class initialisation, for the default locale; an unknown key makes
 * getMessage throw MissingResourceException.
 */
package app.viewer.page.i18n;

import java.util.ResourceBundle;

/**
 * Texts of the page viewer, from the bundle app/viewer/page/i18n/messages.properties.
 */
public final class Messages
{
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle( "app.viewer.page.i18n.messages" );

	public static String getMessage( String key )
	{
		return BUNDLE.getString( key );
	}
}
