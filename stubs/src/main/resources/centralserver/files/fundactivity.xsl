<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the central server's fund activity style sheet: one fund of the activity report
     (fund, prevbal, activity/payment, curbal) as an HTML fragment, with the labels the client passes. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" omit-xml-declaration="yes"/>
  <xsl:param name="title"/>
  <xsl:param name="prevbal"/>
  <xsl:param name="appro"/>
  <xsl:param name="expen"/>
  <xsl:param name="encum"/>
  <xsl:param name="current"/>
  <xsl:param name="curbal"/>
  <xsl:template match="/fund">
    <h3><xsl:value-of select="$title"/>: <xsl:value-of select="@code"/> - <xsl:value-of select="@name"/></h3>
    <table border="1">
      <tr><th></th><th><xsl:value-of select="$appro"/></th><th><xsl:value-of select="$expen"/></th><th><xsl:value-of select="$encum"/></th></tr>
      <tr><td><xsl:value-of select="$prevbal"/></td><td><xsl:value-of select="prevbal/@appro"/></td><td><xsl:value-of select="prevbal/@expend"/></td><td><xsl:value-of select="prevbal/@encum"/></td></tr>
      <tr><td colspan="4"><xsl:value-of select="$current"/></td></tr>
      <xsl:for-each select="activity/payment">
        <tr><td><xsl:value-of select="@date"/></td><td><xsl:value-of select="@voucher"/></td><td><xsl:value-of select="@amount"/></td><td><xsl:value-of select="@invoice"/></td></tr>
      </xsl:for-each>
      <tr><td><xsl:value-of select="$curbal"/></td><td><xsl:value-of select="curbal/@appro"/></td><td><xsl:value-of select="curbal/@expend"/></td><td><xsl:value-of select="curbal/@encum"/></td></tr>
    </table>
  </xsl:template>
</xsl:stylesheet>
