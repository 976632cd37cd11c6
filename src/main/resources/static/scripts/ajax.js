// Habilita o deshabilita un usuario (listusuario) sin recargar la página.
function actualizaEstado(usuarioId, estado) {
  var datos = new URLSearchParams({usuario_id: usuarioId, estado: estado});
  fetch('/admin/actualizaEstadoUsuario', {method: 'POST', body: datos})
    .then(function (r) { return r.text(); })
    .then(function (html) {
      var destino = document.getElementById('mensajeEstado');
      if (destino) { destino.innerHTML = html; }
    })
    .catch(function () { alert('No se pudo actualizar el estado del usuario'); });
}
