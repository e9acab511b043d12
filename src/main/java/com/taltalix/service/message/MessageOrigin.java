/*
 * Holds an immutable description of where a message came from: optional id, machine, process, pid,
 * caller, app, user and stat group plus free-form named properties. Builder accumulates raw
 * strings, and build() turns null or empty strings into absent values and snapshots the properties
 * into an immutable map. describe() renders an origin as space-separated name=value pairs, and
 * Parse.from reads that form back into a builder, so both must change together when a field is
 * added. defaultBuilder() pre-fills process, caller, machine and pid from the running JVM.
 */
package com.taltalix.service.message;

import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taltalix.common.Environment;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Descriptive information about the origins of a message.
 * 
 * 
 */
public class MessageOrigin {

	private final Optional<String> id;
	private final Optional<String> machine;
	private final Optional<String> process;
	private final Optional<Integer> pid;
	private final Optional<String> caller;
	private final Optional<String> app;
	private final Optional<String> user;
	private final Optional<String> statGroup;
	private final Map<String, String> properties;

	private MessageOrigin(Optional<String> id, Optional<String> machine, Optional<String> process,
			Optional<Integer> pid, Optional<String> caller, Optional<String> app, Optional<String> user,
			Optional<String> statGroup,
			Map<String, String> properties) {
		this.id = id;
		this.machine = machine;
		this.process = process;
		this.pid = pid;
		this.caller = caller;
		this.app = app;
		this.user = user;
		this.statGroup = statGroup;
		// Copying into an immutable map keeps the built origin unaffected by later withProperty
		// calls on the builder that supplied the map.
		this.properties = ImmutableMap.copyOf( properties );
	}

	public Optional<String> id() {
		return id;
	}

	public Optional<String> machine() {
		return machine;
	}

	public Optional<String> process() {
		return process;
	}

	public Optional<Integer> pid() {
		return pid;
	}

	public Optional<String> callerId() {
		return caller;
	}

	public Optional<String> app() {
		return app;
	}

	public Optional<String> user() {
		return user;
	}

	public Optional<String> statGroup() {
		return statGroup;
	}

	/**
	 * Returns absent for an unknown name; a stored value is never null or empty, because
	 * Builder.withProperty removes such values instead of putting them.
	 */
	public Optional<String> property( String name ) {
		return Optional.fromNullable( properties.get( name ) );
	}

	public Iterable<String> propertyNames() {
		return properties.keySet();
	}

	/**
	 * Produces the text Parse.from reads. The id comes first, written as id=generate when absent,
	 * then each present field, then the properties sorted by name with an ext. prefix. For
	 * example, an absent id, pid 42 and property zone=eu give "id=generate pid=42 ext.zone=eu".
	 */
	public String describe() {
		List<String> pairs = Lists.newArrayList();
		pairs.add( String.format( "id=%s", id.or( "generate" ) ) );
		if ( machine.isPresent() )
			pairs.add( String.format( "machine=%s", machine.get() ) );
		if ( process.isPresent() )
			pairs.add( String.format( "process=%s", process.get() ) );
		if ( pid.isPresent() )
			pairs.add( String.format( "pid=%s", pid.get() ) );
		if ( caller.isPresent() )
			pairs.add( String.format( "caller=%s", caller.get() ) );
		if ( app.isPresent() )
			pairs.add( String.format( "app=%s", app.get() ) );
		if ( user.isPresent() )
			pairs.add( String.format( "user=%s", user.get() ) );
		if ( statGroup.isPresent() )
			pairs.add( String.format( "statGroup=%s", statGroup.get() ) );
		List<String> propertyNames = Lists.newArrayList( properties.keySet() );
		Collections.sort( propertyNames );
		for ( String name : propertyNames ) {
			pairs.add( String.format( "ext.%s=%s", name, properties.get( name ) ) );
		}
		return Joiner.on( ' ' ).join( pairs );
	}

	/**
	 * Compares all nine fields, the Optionals by presence and value and the properties by their
	 * entries, using the same fields as hashCode below.
	 */
	@Override
	public boolean equals( Object obj ) {
		if ( obj == this )
			return true;

		if ( obj instanceof MessageOrigin ) {
			MessageOrigin that = (MessageOrigin) obj;
			return ( Objects.equal( this.id, that.id ) &&
					Objects.equal( this.machine, that.machine ) &&
					Objects.equal( this.process, that.process ) &&
					Objects.equal( this.pid, that.pid ) &&
					Objects.equal( this.caller, that.caller ) &&
					Objects.equal( this.app, that.app ) &&
					Objects.equal( this.user, that.user ) &&
					Objects.equal( this.statGroup, that.statGroup ) &&
					Objects.equal( this.properties, that.properties ) );
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode( id, machine, process, pid, caller, app, user, statGroup, properties );
	}

	@Override
	public String toString() {
		// Unlike describe(), lists every field and prints absent ones as "<absent>"; pid is turned
		// into a string first so it can share that placeholder.
		return Objects.toStringHelper( this )
				.add( "id", id.or( "<absent>" ) )
				.add( "machine", machine.or( "<absent>" ) )
				.add( "process", process.or( "<absent>" ) )
				.add( "pid", pid.transform( Functions.toStringFunction() ).or( "<absent>" ) )
				.add( "caller", caller.or( "<absent>" ) )
				.add( "app", app.or( "<absent>" ) )
				.add( "user", user.or( "<absent>" ) )
				.add( "statGroup", statGroup.or( "<absent>" ) )
				.add( "properties", properties )
				.toString();
	}

	/**
	 * Returns a new {@link Builder origin builder}.
	 * 
	 * @return a new origin builder
	 * @see #defaultBuilder()
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Returns an origin builder pre-populated with information about the
	 * current running program as returned by {@link Environment} and
	 * {@link java.lang.management.RuntimeMXBean}.
	 * 
	 * @return an origin builder with some basic origin information pre-set
	 * @see #builder()
	 */
	public static Builder defaultBuilder() {
		// The runtime name is stored as the caller whatever its form; machine and pid are added
		// only when it matches the pattern below.
		String caller = ManagementFactory.getRuntimeMXBean().getName();
		Builder builder = builder()
				.fromProcess( Environment.DEFAULT.value( "java_main_class" ).orNull() )
				.fromCaller( caller );
		// For a name "1234@host1", group 1 gives pid 1234 and group 2 gives machine "host1"; a
		// name not starting with digits then '@' leaves both unset.
		Matcher m = MACHINE_PID_PTN.matcher( caller );
		if ( m.matches() ) {
			builder = builder.fromMachine( m.group( 2 ) )
					.withPid( Integer.parseInt( m.group( 1 ) ) );

		}
		return builder;
	}
	private static final Pattern MACHINE_PID_PTN = Pattern.compile( "(\\d+)@(.*)" );

	/**
	 * Mutable, and build() does not clear it, so several origins can be built from the same
	 * values; setters accept null or empty strings, which build() treats as absent.
	 */
	public static class Builder {

		private String id;
		private String machine;
		private String process;
		private Integer pid;
		private String caller;
		private String app;
		private String user;
		private String statGroup;
		private Map<String, String> properties;

		public Builder() {
			this.properties = Maps.newHashMap();
		}

		public Builder forId( String id ) {
			this.id = id;
			return this;
		}

		public Builder fromMachine( String machine ) {
			this.machine = machine;
			return this;
		}

		public Builder fromProcess( String process ) {
			this.process = process;
			return this;
		}

		public Builder withPid( Integer pid ) {
			this.pid = pid;
			return this;
		}

		public Builder fromCaller( String caller ) {
			this.caller = caller;
			return this;
		}

		public Builder fromApp( String app ) {
			this.app = app;
			return this;
		}

		public Builder fromUser( String user ) {
			this.user = user;
			return this;
		}

		public Builder fromStatGroup( String statGroup ) {
			this.statGroup = statGroup;
			return this;
		}

		/**
		 * A null or empty value removes the property, so withProperty("zone", "") undoes an
		 * earlier withProperty("zone", "eu").
		 */
		public Builder withProperty( String name, String value ) {
			if ( Strings.nullToEmpty( value ).isEmpty() ) {
				properties.remove( name );
			} else {
				properties.put( name, value );
			}
			return this;
		}

		/**
		 * pid becomes absent only when null, while every string field passes through
		 * onlyIfNonEmpty.
		 */
		public MessageOrigin build() {
			return new MessageOrigin(
					onlyIfNonEmpty( id ),
					onlyIfNonEmpty( machine ),
					onlyIfNonEmpty( process ),
					Optional.fromNullable( pid ),
					onlyIfNonEmpty( caller ),
					onlyIfNonEmpty( app ),
					onlyIfNonEmpty( user ),
					onlyIfNonEmpty( statGroup ),
					properties );
		}

		/**
		 * Maps both null and "" to absent, while "a" stays present as "a".
		 */
		public Optional<String> onlyIfNonEmpty( String value ) {
			return Optional.fromNullable( Strings.emptyToNull( Strings.nullToEmpty( value ) ) );
		}
	}

	/** The empty origin with no properties present. */
	public static final MessageOrigin EMPTY = builder().build();

	public static class Parse {

		/**
		 * Attempts to parse an origin from given text.
		 * 
		 * @param text text to parse
		 * 
		 * @return present origins if parsing succeeded
		 */
		public static Optional<MessageOrigin> from( String text ) {
			// Stays null until a token containing '=' is seen, so null, empty or bare-word text
			// yields absent rather than an empty origin.
			Builder builder = null;
			// Splitting on single spaces turns runs of spaces into empty tokens, which have no '='
			// and are skipped.
			for ( String pair : Splitter.on( ' ' ).split( Strings.nullToEmpty( text ) ) ) {
				// Only the first '=' separates name from value, so "ext.note=a=b" stores property
				// note with value "a=b".
				int i = pair.indexOf( '=' );
				if ( i > -1 ) {
					String name = pair.substring( 0, i );
					String value = pair.substring( i + 1 );
					if ( builder == null ) {
						builder = MessageOrigin.builder();
					}
					// Unknown names are ignored, and a repeated name overwrites the earlier value.
					// An empty value such as "app=" leaves that field absent after build.
					if ( name.equals( "id" ) ) {
						builder.forId( value );
					} else if ( name.equals( "machine" ) ) {
						builder.fromMachine( value );
					} else if ( name.equals( "process" ) ) {
						builder.fromProcess( value );
					} else if ( name.equals( "caller" ) ) {
						builder.fromCaller( value );
					} else if ( name.equals( "app" ) ) {
						builder.fromApp( value );
					} else if ( name.equals( "user" ) ) {
						builder.fromUser( value );
					} else if ( name.equals( "statGroup" ) ) {
						builder.fromStatGroup( value );
					} else if ( name.startsWith( "ext." ) ) {
						builder.withProperty( name.substring( "ext.".length() ), value );
					} else if ( name.equals( "pid" ) ) {
						try {
							builder.withPid( Integer.parseInt( value ) );
						} catch ( NumberFormatException e ) {
							// ignore
						}
					}
				}
			}
			return Optional.fromNullable( builder != null ? builder.build() : null );
		}
	}
}
