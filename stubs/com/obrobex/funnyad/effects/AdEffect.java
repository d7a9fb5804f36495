package com.obrobex.funnyad.effects;

/**
 * Stand-in for the funny-banner library's animation effect (com.obrobex.funnyad.effects); the stand-in
 * plays none.
 */
public interface AdEffect {
}
