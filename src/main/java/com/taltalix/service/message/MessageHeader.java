/*
 * Describes a message's kind, target service and method, protocol version, origin, sequence id,
 * trace and async preference as an immutable value. Builder collects these through chained
 * setters, and build() turns them into an Impl. During that step a null method name or sequence id
 * becomes an empty string and a null origin becomes MessageOrigin.EMPTY, while message type,
 * service type and trace may stay null. Factory declares a way to set an origin id and to make a
 * header for a given service type and method name.
 */
package com.taltalix.service.message;

import com.google.common.base.Objects;
import com.taltalix.service.ServiceType;

/**
 * Header information describing the type, origin, and destination of a
 * message.
 * 
 * 
 */
public interface MessageHeader {

	MessageType getMessageType();

	ServiceType getServiceType();

	String getMethodName();

	short getMajorVersion();

	short getMinorVersion();

	MessageOrigin getOrigin();

	String getSequenceId();

	MessageTrace getTrace();

	boolean prefersAsync();

	static interface Factory {

		void useOriginId( String originId );

		MessageHeader newHeader( ServiceType serviceType, String methodName );
	}

	public static class Builder {

		private MessageType messageType;
		private ServiceType serviceType;
		private String methodName;
		private short majorVersion;
		private short minorVersion;
		private MessageOrigin origin;
		private String sequenceId;
		private MessageTrace trace;
		private boolean prefersAsync;

		/**
		 * Starts from the same defaults reset() restores: null references, major and minor version
		 * 0 and no async preference.
		 */
		public Builder() {
			reset();
		}

		/**
		 * Copies every field of an existing header so a caller can change a few and build a new
		 * one; a null header yields a builder holding only the defaults.
		 */
		public static Builder copyOf( MessageHeader that ) {
			Builder builder = new Builder();
			if ( that != null ) {
				builder.forMessageType( that.getMessageType() )
						.forServiceType( that.getServiceType() )
						.forMethodNamed( that.getMethodName() )
						.withMajorVersion( that.getMajorVersion() )
						.withMinorVersion( that.getMinorVersion() )
						.from( that.getOrigin() )
						.withSequenceId( that.getSequenceId() )
						.withTrace( that.getTrace() )
						.preferringAsync( that.prefersAsync() );
			}
			return builder;
		}

		/**
		 * Lets one builder be reused; build() does not call it, so values set before one build
		 * carry into the next unless reset first.
		 */
		public void reset() {
			messageType = null;
			serviceType = null;
			methodName = null;
			majorVersion = 0;
			minorVersion = 0;
			origin = null;
			sequenceId = null;
			trace = null;
			prefersAsync = false;
		}

		public Builder forMessageType( MessageType messageType ) {
			this.messageType = messageType;
			return this;
		}

		public Builder forServiceType( ServiceType serviceType ) {
			this.serviceType = serviceType;
			return this;
		}

		public Builder forMethodNamed( String methodName ) {
			this.methodName = methodName;
			return this;
		}

		public Builder withMajorVersion( short version ) {
			this.majorVersion = version;
			return this;
		}

		public Builder withMinorVersion( short version ) {
			this.minorVersion = version;
			return this;
		}

		public Builder from( MessageOrigin origin ) {
			this.origin = origin;
			return this;
		}

		public Builder withSequenceId( String sequenceId ) {
			this.sequenceId = sequenceId;
			return this;
		}

		public Builder withTrace( MessageTrace trace ) {
			this.trace = trace;
			return this;
		}

		public Builder preferringAsync( boolean async ) {
			this.prefersAsync = async;
			return this;
		}

		/**
		 * Each call creates a new Impl from the current fields, e.g. with nothing set the result
		 * has an empty method name and sequence id, origin MessageOrigin.EMPTY and both versions
		 * 0.
		 */
		public MessageHeader build() {
			return new Impl( messageType, serviceType, nullToEmpty( methodName ), majorVersion, minorVersion,
					( origin != null ? origin : MessageOrigin.EMPTY ), nullToEmpty( sequenceId ), trace, prefersAsync );
		}

		private static String nullToEmpty( String s ) {
			return ( s != null ? s : "" );
		}
	}

	/**
	 * Immutable holder whose constructor is private, so within this code headers come only from
	 * Builder.build().
	 */
	static class Impl implements MessageHeader {

		private final MessageType messageType;
		private final ServiceType serviceType;
		private final String methodName;
		private final short majorVersion;
		private final short minorVersion;
		private final MessageOrigin origin;
		private final String sequenceId;
		private final MessageTrace trace;
		private final boolean prefersAsync;

		private Impl(MessageType messageType, ServiceType serviceType,
				String methodName, short majorVersion,
				short minorVersion,
				MessageOrigin origin,
				String sequenceId,
				MessageTrace trace, boolean prefersAsync) {
			this.messageType = messageType;
			this.serviceType = serviceType;
			this.methodName = methodName;
			this.majorVersion = majorVersion;
			this.minorVersion = minorVersion;
			this.origin = origin;
			this.sequenceId = sequenceId;
			this.trace = trace;
			this.prefersAsync = prefersAsync;
		}

		@Override
		public MessageType getMessageType() {
			return messageType;
		}

		@Override
		public ServiceType getServiceType() {
			return serviceType;
		}

		@Override
		public String getMethodName() {
			return methodName;
		}

		@Override
		public short getMajorVersion() {
			return majorVersion;
		}

		@Override
		public short getMinorVersion() {
			return minorVersion;
		}

		@Override
		public MessageOrigin getOrigin() {
			return origin;
		}

		@Override
		public String getSequenceId() {
			return sequenceId;
		}

		@Override
		public MessageTrace getTrace() {
			return trace;
		}

		@Override
		public boolean prefersAsync() {
			return prefersAsync;
		}

		/**
		 * Prints a null trace as "<null>" and otherwise uses the trace's own toString().
		 */
		@Override
		public String toString() {
			return Objects.toStringHelper( this )
					.add( "messageType", getMessageType() )
					.add( "serviceType", getServiceType() )
					.add( "methodName", getMethodName() )
					.add( "majorVersion", getMajorVersion() )
					.add( "minorVersion", getMinorVersion() )
					.add( "origin", origin )
					.add( "sequenceId", getSequenceId() )
					.add( "trace", ( getTrace() != null ? getTrace().toString() : "<null>" ) )
					.add( "prefersAsync", prefersAsync() ).toString();
		}
	}
}
