package com.taltalix;

/* package */ class milpaystates 
{
}
