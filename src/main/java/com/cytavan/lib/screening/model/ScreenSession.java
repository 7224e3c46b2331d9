package com.cytavan.lib.screening.model;

/**
 * A cast device the user picked and connected.
 */
public class ScreenSession {
}
