/*
 * Mutable implementation of Service backed by plain fields. Parameters live in a HashMap keyed by
 * name and groups in a HashSet; valueOfParam and toString both read the map through getParams, so
 * a subclass overriding getParams changes what they see.
 */
package com.taltalix.darc;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ServiceBase implements Service
{
    protected Integer id;
    protected ServiceType type;
    protected String description;
    /**
     * Both collections start empty, not null, so a new instance can be read and printed before any
     * setter runs.
     */
    protected Map<String, ServiceParam> params = new HashMap<String, ServiceParam>( 0 );
    protected Set<ServiceGroupSummary> serviceGroups = new HashSet<ServiceGroupSummary>( 0 );


    /*-------------------------------------------------------------------------
     *  Construction
     *-------------------------------------------------------------------------*/

    public ServiceBase() { }

    /*-------------------------------------------------------------------------
     *  Public Elements
     *-------------------------------------------------------------------------*/

    public Integer getId( ) {
        return this.id;
    }

    public void setId( Integer id ) {
        this.id = id;
    }

    public ServiceType getType( ) {
        return this.type;
    }

    public void setType( ServiceType type ) {
        this.type = type;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public Map<String, ServiceParam> getParams( ) {
        return this.params;
    }

    /**
     * Stores the given map itself without copying; a null map makes valueOfParam and toString
     * throw NullPointerException.
     */
    public void setParams( Map<String, ServiceParam> params ) {
        this.params = params;
    }

    public Optional<String> valueOfParam( String paramName ) {
        ServiceParam param = getParams().get(paramName);
        // A missing key and a parameter whose value is null both give Optional.absent(), so
        // callers cannot tell them apart.
        return Optional.fromNullable(param != null ? param.getParamvalue() : null);
    }

    @SuppressWarnings("unused")
    public Set<ServiceGroupSummary> getServiceGroups( ) {
        return this.serviceGroups;
    }

    public void setServiceGroups( Set<ServiceGroupSummary> serviceGroups ) {
        this.serviceGroups = serviceGroups;
    }

    /**
     * Gives one line such as ID: 7 Description: x Type ID: 2 Type Name: ... Param:  Key: ..., with
     * each parameter printed through its own toString; a null type prints null for its three
     * fields.
     */
    public String toString( )
    {
        StringBuffer sBuffer = new StringBuffer( );
        Map mParams = getParams( );
        Iterator i = ( mParams.keySet( ) ).iterator( );
        while( i.hasNext( ) )
        {
            String sKey = (String)i.next( );
            ServiceParam param = (ServiceParam)( mParams.get( sKey ) );
            sBuffer.append( " Key: " + ( param.toString( ) ) );
        }
        ServiceType t = getType( );
        return "ID: " + ( getId( ) ) + " Description: " + ( getDescription( ) ) + " Type ID: " + ( t != null ? t.getId( ) : null ) + " Type Name: " + ( t != null ? t.getName( ) : null ) + " Type Desc: " + ( t != null ? t.getDescription( ) : null ) + " Param: " + sBuffer.toString( );
    }
}
