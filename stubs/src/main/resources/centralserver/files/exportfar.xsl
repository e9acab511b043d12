<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the central server's fund activity export style sheet: one fund of the activity
     report (fund, activity/payment, curbal) as tab-separated lines in the export's columns (fund
     code, fund name, date, type, voucher, order record, title, appropriation, expenditure,
     encumbrance, login), each line ending in a tab that the client drops. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:template match="/fund">
    <xsl:for-each select="activity/payment">
      <xsl:value-of select="concat(../../@code, '&#9;', ../../@name, '&#9;', @date, '&#9;Payment&#9;', @voucher, '&#9;&#9;&#9;&#9;', @amount, '&#9;&#9;&#9;&#10;')"/>
    </xsl:for-each>
    <xsl:value-of select="concat(@code, '&#9;', @name, '&#9;&#9;Balance&#9;&#9;&#9;&#9;', curbal/@appro, '&#9;', curbal/@expend, '&#9;', curbal/@encum, '&#9;&#9;&#10;')"/>
  </xsl:template>
</xsl:stylesheet>
