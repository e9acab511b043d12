/*
 * Checks a user's initials and password with one POST to "/MILDATA" over a temporary connection,
 * closed right after the reply.
 */
package com.taltalix.common.connect.basic;

import com.taltalix.common.connect.ProtocolMethod;
import com.taltalix.common.connect.Request;
import com.taltalix.common.connect.Response;
import com.taltalix.common.connect.ServerInfo;
import com.taltalix.common.connect.UserVerifier;
import com.taltalix.common.connect.VerifyStatus;
import com.taltalix.security.MagicInitials;

public class BasicUserVerifier implements UserVerifier
{
	private ServerInfo m_servInfo = new ServerInfo();

	public BasicUserVerifier(String host, int port)
	{
		m_servInfo.setHost(host);
		m_servInfo.setPort(port);
		// Non-persistent, so failures close the connection instead of reconnecting.
		m_servInfo.setPersistent(false);
	}

	public VerifyStatus verify(String sInitials, String sInitPass)
	{
		Request request = new Request("checkinitpass");

		request.put("initials", sInitials);
		request.put("password", sInitPass);

		BasicServerConnection dataConn =
			BasicServerConnection.create(m_servInfo);

		Response response = Response.create(dataConn.send(ProtocolMethod.POST, "/MILDATA", request));

		dataConn.close();

		// An empty reply, from a failed connection or client shutdown, is reported as an error,
		// not a refusal.
		if (response.isEmpty()) // server appears to be down
			return VerifyStatus.createError("No response");

		String status = response.getString("status", "");

		if (!status.equals("yes"))
			return VerifyStatus.STATUS_FAILED;

		// Magic initials are checked only after the server accepts the password, and skip reading
		// the name and roles.
		if (MagicInitials.isMagicInitials(sInitials))
			return VerifyStatus.createSuperUser();

		String fullname = response.getString("fullname", sInitials);
		// Roles arrive comma-separated, e.g. "a,b" gives two; a missing value gives one empty
		// role.
		String[] roles = response.getString("valid", "").split(",");

		return VerifyStatus.createVerified(fullname, roles);
	}
}
