<%@ page contentType="text/html; charset=UTF-8" %><%-- The app's start: its search page. --%><jsp:forward page="/loadSearchPage.do"/>
