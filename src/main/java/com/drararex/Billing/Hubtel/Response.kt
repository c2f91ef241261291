/*
 * Empty open base type that HubtelResponse extends.
 */
package com.drararex.Billing.Hubtel

open class Response
