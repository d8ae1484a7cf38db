/*
 * Coroutine body that does no work of its own. invoke builds a fresh block through create, runs
 * invokeSuspend with the unit value and returns null. invokeSuspend passes its result to p_2.C and
 * also returns null.
 */
package coroutines.block;

import C2.p_2;

import E9.c_2;

import Ya.C_2;

import r9.n_2;

import v9.d;

import w9.a_2;

import x9.i_2;

public final class CoroutineBlock extends i_2 implements c_2 {

    public CoroutineBlock(int arity, d completion) {
        super(arity, completion);
    }

    @Override
    public final d create(Object value, d completion) {
        // Ignores value and always uses arity 2.
        return new CoroutineBlock(2, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineBlock block = (CoroutineBlock) create((C_2) scope, (d) completion);

        n_2 unit = n_2.a;
        block.invokeSuspend(unit);
        return null;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        a_2 suspendReason = a_2.COROUTINE_SUSPENDED;
        p_2.C(result);
        return null;
    }
}
