/*
 * Stand-in for the TecToy SDK enum br.com.itfast.tectoy.Dispositivo (SDK not served by any
 * registry): the terminal model whose built-in printer TecToy drives.
 */
package br.com.itfast.tectoy;

public enum Dispositivo {
    D2_MINI,
    T2S
}
