/*
 * Joins the bib client with the Manager interface and adds no members of its own.
 */
package com.taltalix.bib.client;

import com.taltalix.bib.Manager;

public class ClientManager extends ClientBibManager implements Manager
{
}
