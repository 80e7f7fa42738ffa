package com.galbevo.auth.entity

/**
 * The answer of an authentication step (merchant/upInfo); no screen in the code reads its fields.
 */
class StepResult
