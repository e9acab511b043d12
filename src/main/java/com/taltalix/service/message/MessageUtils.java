package com.taltalix.service.message;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public final class MessageUtils {

	private static Logger logger = Logger.getLogger( MessageUtils.class );

	private MessageUtils() {
	}

	/**
	 * The greedy first group makes each match pick the last control character. DOTALL lets it span
	 * newlines, which are themselves control characters. Example: "a\tb" becomes "a{Cntrl9}b".
	 */
	private static final Pattern pToXml = Pattern.compile( "(.*)(\\p{Cntrl})(.*)", Pattern.DOTALL );
	private static final Pattern pFromXml = Pattern.compile( "(.*)\\{Cntrl(\\d+)\\}(.*)", Pattern.DOTALL );

	/**
	 * <p>
	 * Converts string to XML equivalent; this is the reverse of
	 * {@link #convertCntrlFromXml(String)}.
	 * </p>
	 * <p>
	 * This method will operate on all ASCII control characters.
	 * </p>
	 * 
	 * @param sIn string to convert
	 * 
	 * @return converted string
	 */
	public static String convertCntrlToXml( String sIn ) {
		String sReturn = sIn;

		if ( sReturn != null ) {
			Matcher m;
			String sToReplace;

			// keep matching and replacing until there are no more control
			// characters
			while ( true ) {
				// Each pass replaces one character and rescans the whole string, so the work grows
				// with length times the number of control characters.
				m = pToXml.matcher( sReturn );

				if ( m.matches() ) {
					sToReplace = m.group( 2 );
					sReturn =
							m.group( 1 )
									+ "{Cntrl"
									+ ( (int) sToReplace.charAt( 0 ) )
									+ "}"
									+ m.group( 3 );
				} else {
					break;
				}
			}
		}

		return sReturn;
	}

	/**
	 * <p>
	 * Converts string from XML equivalent; this is the reverse of
	 * {@link #convertCntrlToXml(String)}.
	 * </p>
	 * 
	 * @param sIn string to convert
	 * 
	 * @return converted string
	 */
	public static String convertCntrlFromXml( String sIn ) {
		if ( logger.isDebugEnabled() ) {
			logger.debug( "from xml in = " + sIn );
		}

		String sReturn = sIn;

		if ( sReturn != null ) {
			Matcher m;
			String sToReplace;

			// convert {Cntrl10} to newlines first
			sReturn = sReturn.replaceAll( "\\{Cntrl10\\}", "\n" );

			// then process all others and keep matching and replacing until
			// there are no more control characters
			while ( true ) {
				m = pFromXml.matcher( sReturn );

				if ( m.matches() ) {
					sToReplace = m.group( 2 );
					sReturn =
							m.group( 1 )
									+ ( (char) ( Integer.parseInt( sToReplace ) ) )
									+ m.group( 3 );
				} else {
					break;
				}
			}
		}

		if ( logger.isDebugEnabled() ) {
			logger.debug( "from xml out = " + sReturn );
		}

		return sReturn;
	}

	/**
	 * Takes the values from the source message and copies them over to the
	 * destination
	 * 
	 * @param srcMsg the source message to copy from
	 * @param dstMsg the destination to copy the values to
	 */
	public static void copyValues( Message srcMsg, Message dstMsg ) {
		final MessageBody src = srcMsg.getBody();

		final MessageBody dst = dstMsg.getBody();

		final Set<String> keys = src.getKeys();

		// Values are dispatched by runtime type. Lists are passed on as string lists, and anything
		// unlisted is sent as its toString(). A null value reaches toString() and throws
		// NullPointerException.
		for ( String key : keys ) {
			final Object value = src.getValue( key );

			if ( value instanceof List<?> ) {
				dst.setStrings( key, (List<String>) value );
			}

			else if ( value instanceof Boolean ) {
				dst.setBoolean( key, ( (Boolean) value ) );
			}

			else if ( value instanceof Integer ) {
				dst.setInt( key, ( ( (Integer) value ) ) );
			}

			else if ( value instanceof MessageBlob ) {
				dst.setBlob( key, ( ( (MessageBlob) value ) ) );
			}

			else {
				dst.setString( key, value.toString() );
			}
		}
	}

	/**
	 * Sets the throwable in a message so it can be transmitted with the message
	 * 
	 * @param message message with which to set the throwable values
	 * 
	 * @param throwable the throwable to set in the message
	 */
	public static void setThrowable( Message message, Throwable throwable ) {
		// Order is each throwable's frames, then one marker entry for its cause, then the cause's
		// frames. The marker holds the cause's class name, its message (or ""), an empty file name
		// and line 0.
		List<String> stackTraces = Lists.newArrayList();

		Throwable t = throwable;

		while ( t != null ) {
			StackTraceElement[] trace = t.getStackTrace();

			if ( trace != null ) {
				for ( StackTraceElement traceElem : trace ) {
					stackTraces.add( stackTraceElementAsString( traceElem ) );
				}
			}

			Throwable cause = t.getCause();

			if ( cause != null ) {
				stackTraces.add( stackTraceElementAsString( new StackTraceElement(
						cause.getClass().getName(),
						Strings.nullToEmpty( cause.getMessage() ),
						"",
						0
				) ) );
			}

			t = cause;
		}

		// Writes under "stackTrace", the key stackTraceFrom reads.
		message.getBody().setStrings( "stackTrace", stackTraces );
	}

	/**
	 * Takes a stack trace element and converts it to a delimited string
	 * containing its components
	 * 
	 * @param traceElem stack trace element
	 * 
	 * @return delimited string of the element's components
	 */
	private static String stackTraceElementAsString( StackTraceElement traceElem ) {
		// Fields are ';'-separated as class;method;file;line. A null file name is written as
		// "null".
		return String.format(
				"%s;%s;%s;%s",
				traceElem.getClassName(),
				traceElem.getMethodName(),
				traceElem.getFileName(),
				traceElem.getLineNumber()
		);
	}

	/**
	 * Constructs and returns a stack trace from a message
	 * 
	 * @param message message containing a stack trace
	 * 
	 * @return stack trace or <code>null</code> if none present
	 */
	public static StackTraceElement[] stackTraceFrom( Message message ) {
		// Returns null when the message has no "stackTrace" entry.
		StackTraceElement[] stackTrace = null;

		List<String> stackTraceList = message.getBody().getStrings( "stackTrace" );

		if ( stackTraceList != null ) {
			int cnt = stackTraceList.size();

			stackTrace = new StackTraceElement[cnt];

			for ( int i = 0; i < cnt; i++ ) {
				String s = stackTraceList.get( i );

				// Missing tokens become "<unknown>". A missing or non-numeric line number becomes
				// -1.
				String[] tokens = s.split( ";" );

				if ( tokens.length > 4 ) {
					int first = s.indexOf( ';' );
					int last = s.lastIndexOf( ';', s.lastIndexOf( ';' ) - 1 );
					tokens = new String[] {
							tokens[0], s.substring( first + 1, last ),
							tokens[tokens.length - 2], tokens[tokens.length - 1]
					};
				}

				String className = tokens.length > 0 ? tokens[0] : "<unknown>";
				String methodName = tokens.length > 1 ? tokens[1] : "<unknown>";
				String fileName = tokens.length > 2 ? tokens[2] : "<unknown>";

				int lineNumber = -1;

				if ( tokens.length > 3 ) {
					try {
						lineNumber = Integer.parseInt( tokens[3] );
					} catch ( NumberFormatException e ) {
					}
				}

				stackTrace[i] = new StackTraceElement(
						className, methodName, fileName, lineNumber
				);
			}
		}

		return stackTrace;
	}
}
